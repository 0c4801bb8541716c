package br.com.solvanex.android.preflightview;

import android.content.Intent;
import android.view.View;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.collectionview.CollectionActivity;

import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The preview app: accounts and projects from the permissions service, opening a project, profile and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class PreflightTest {

	private StandInServer _server;

	@Before
	public void setUp() throws Exception {
		_server = AppHarness.startServerAndPointAppAtIt();
	}

	@After
	public void tearDown() {
		AdobeAuthManager.sharedAuthManager().setSignedInAccountForTesting(null, null);
		_server.stop();
	}

	private static ActivityController<PreflightDrawerActivity> launchDrawer() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreflightDrawerActivity.class);
		return AppHarness.launch(PreflightDrawerActivity.class, intent);
	}

	@Test
	public void projectsOfTheSignedInAccountAreListedAndOpen() {
		AdobeAuthManager.sharedAuthManager().setSignedInAccountForTesting(
				new AdobeAuthUserProfile("editor@example.com", "Editor"), "token-1");
		ActivityController<PreflightDrawerActivity> drawer = launchDrawer();
		View root = drawer.get().getWindow().getDecorView();
		assertTrue(AppHarness.runUntil(() -> AppHarness.visibleTexts(root).contains("Sample Publication"), 10000));
		List<String> texts = AppHarness.visibleTexts(root);
		assertTrue(texts.toString(), texts.contains("Sample Master"));

		View card = (View) root.findViewById(R.id.project_name).getParent();
		card.performClick();
		Intent started = shadowOf(drawer.get()).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(CollectionActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("sample", started.getStringExtra("PreflightPublication"));
		assertEquals("urn:sample", MainApplication.getPublication().getEntityId());
	}

	@Test
	public void profileShowsTheAccountAndSignOutReturnsToLogin() {
		AdobeAuthManager.sharedAuthManager().setSignedInAccountForTesting(
				new AdobeAuthUserProfile("editor@example.com", "Editor"), "token-1");
		ActivityController<PreflightDrawerActivity> drawer = launchDrawer();
		View root = drawer.get().getWindow().getDecorView();
		assertTrue(AppHarness.runUntil(() -> AppHarness.visibleTexts(root).contains("Sample Publication"), 10000));

		drawer.get().findViewById(R.id.preflight_drawer_my_account).performClick();
		Intent profileIntent = shadowOf(drawer.get()).getNextStartedActivity();
		assertEquals(PreflightProfileActivity.class.getName(), profileIntent.getComponent().getClassName());
		drawer.pause().stop();
		ActivityController<PreflightProfileActivity> profile = AppHarness.launch(PreflightProfileActivity.class, profileIntent);
		assertTrue(AppHarness.visibleTexts(profile.get().getWindow().getDecorView()).contains("Editor"));

		profile.get().findViewById(R.id.sign_out).performClick();
		AppHarness.idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.idle();
		assertFalse(AdobeAuthManager.sharedAuthManager().isAuthenticated());
		assertTrue(profile.get().isFinishing());

		// Back on the drawer: the signed-out user's accounts go, and login comes up.
		profile.pause().stop().destroy();
		drawer.restart();
		AppHarness.idle();
		Intent next = shadowOf(drawer.get()).getNextStartedActivity();
		assertEquals(PreflightLoginActivity.class.getName(), next.getComponent().getClassName());
		assertNull(MainApplication.getApplication().getApplicationGraph().get(PreflightModel.class).getAccounts());
	}

	/** Without the master_admin permission an account keeps only projects it may preview; an account without projects says so. */
	@Test
	public void projectsAreFilteredByPermissionAndEmptyAccountsSaySo() throws Exception {
		File data = copyData();
		Files.write(new File(data, "permissions.json").toPath(), ("{\"masters\": ["
				+ "{\"id\": \"m2\", \"title\": \"Other Master\", \"permissions\": [\"viewer\"], \"publications\": ["
				+ "  {\"id\": \"sample\", \"title\": \"Kept\", \"permissions\": [\"producer_content_view\"]},"
				+ "  {\"id\": \"other\", \"title\": \"Dropped\", \"permissions\": [\"reader\"]},"
				+ "  {\"id\": \"bare\", \"title\": \"Unlisted\"}]},"
				+ "{\"id\": \"m3\", \"title\": \"Empty Master\"}]}").getBytes(StandardCharsets.UTF_8));
		restartServer(data);
		AdobeAuthManager.sharedAuthManager().setSignedInAccountForTesting(
				new AdobeAuthUserProfile("editor@example.com", "Editor"), "token-1");
		ActivityController<PreflightDrawerActivity> drawer = launchDrawer();
		View root = drawer.get().getWindow().getDecorView();
		String noProjects = drawer.get().getString(R.string.preflight_error_no_projects);
		assertTrue(AppHarness.visibleTexts(root).toString(),
				AppHarness.runUntil(() -> AppHarness.visibleTexts(root).contains(noProjects), 10000));
		List<String> texts = AppHarness.visibleTexts(root);
		assertTrue(texts.toString(), texts.contains("Kept") && texts.contains("Other Master") && texts.contains("Empty Master"));
		assertFalse(texts.toString(), texts.contains("Dropped") || texts.contains("Unlisted"));
	}

	/** A failed refresh keeps the projects already listed, and the spinner still stops. */
	@Test
	public void failedRefreshKeepsTheListedProjects() throws Exception {
		File data = copyData();
		restartServer(data);
		AdobeAuthManager.sharedAuthManager().setSignedInAccountForTesting(
				new AdobeAuthUserProfile("editor@example.com", "Editor"), "token-1");
		ActivityController<PreflightDrawerActivity> drawer = launchDrawer();
		View root = drawer.get().getWindow().getDecorView();
		assertTrue(AppHarness.runUntil(() -> AppHarness.visibleTexts(root).contains("Sample Publication"), 10000));

		new File(data, "permissions.json").delete();
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) root.findViewById(R.id.preflight_projects_refresh);
		drawer.pause().stop().restart().resume();
		assertTrue(AppHarness.runUntil(() -> !refresh.isRefreshing(), 10000));
		assertTrue(AppHarness.visibleTexts(root).contains("Sample Publication"));
	}

	@Test
	public void withoutAnAccountTheDrawerGoesToLoginWhichReportsFailure() {
		ActivityController<PreflightDrawerActivity> drawer = launchDrawer();
		Intent next = shadowOf(drawer.get()).getNextStartedActivity();
		assertEquals(PreflightLoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(drawer.get().isFinishing());

		ActivityController<PreflightLoginActivity> login = AppHarness.launch(PreflightLoginActivity.class, next);
		login.get().findViewById(R.id.preflight_login_button).performClick();
		AppHarness.idle();
		TextView error = (TextView) login.get().findViewById(R.id.preflight_login_error);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(login.get().getString(R.string.preflight_login_failed, "Sign-in service not available"), error.getText().toString());
		assertNull(shadowOf(login.get()).getNextStartedActivity());
	}

	/** A copy of the stand-in server's data, to change for one test. */
	private static File copyData() throws Exception {
		File source = new File("stubs/server/data");
		File target = Files.createTempDirectory("standin").toFile();
		try (java.util.stream.Stream<java.nio.file.Path> paths = Files.walk(source.toPath())) {
			for (java.nio.file.Path path : (Iterable<java.nio.file.Path>) paths::iterator) {
				java.nio.file.Path to = target.toPath().resolve(source.toPath().relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(to);
				} else {
					Files.copy(path, to);
				}
			}
		}
		return target;
	}

	private void restartServer(File data) throws Exception {
		_server.stop();
		System.setProperty("standin.data", data.getPath());
		try {
			_server = AppHarness.startServerAndPointAppAtIt();
		} finally {
			System.clearProperty("standin.data");
		}
	}
}
