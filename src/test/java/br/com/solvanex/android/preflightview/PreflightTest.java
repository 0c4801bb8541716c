package br.com.solvanex.android.preflightview;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.StaticState;
import br.com.solvanex.android.collectionview.CollectionActivity;
import br.com.solvanex.android.content.ContentTestSupport;
import br.com.solvanex.android.proofing.ProofingService;

import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ImageButton;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static br.com.solvanex.android.content.ContentTestSupport.tap;
import static org.robolectric.Shadows.shadowOf;

/** The preview app (the preview build): accounts and projects from the permissions service, opening a project, profile and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class PreflightTest {

	private StandInServer _server;

	/** These screens belong to the preview build. */
	@BeforeClass
	public static void previewBuild() throws Exception {
		// A JVM-wide property that this class sets once and never clears.
		System.setProperty("app.flavour", "preflight");
		// Runs before the first setUp, so the first test does not reuse DAOs that an earlier test
		// class left in StaticState.
		StaticState.resetDaos();
	}

	@Before
	public void setUp() throws Exception {
		// Each test gets a new server with the default data, because a test that calls
		// restartServer leaves the server running on its own copy.
		_server = AppHarness.startServerAndPointAppAtIt();
	}

	@After
	public void tearDown() throws Exception {
		// Undoes any setSignedInAccountForTesting call made in a test, so the next test starts
		// without an account.
		AdobeAuthManager.sharedAuthManager().setSignedInAccountForTesting(null, null);
		_server.stop();
		StaticState.resetDaos();
	}

	/**
	 * Opens the drawer directly and skips login, so the tests that use it sign in themselves
	 * first.
	 */
	private static ActivityController<PreflightDrawerActivity> launchDrawer() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreflightDrawerActivity.class);
		return AppHarness.launch(PreflightDrawerActivity.class, intent);
	}

	/** The activity the given one started last, launched as Android would. */
	private static <A extends Activity> ActivityController<A> next(Activity from, Class<A> expected) {
		// If nothing was started this returns null, and the next line then fails with a
		// NullPointerException rather than an assertion message.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Checks the target class before launching, so a wrong screen fails here with both class
		// names in the message.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return AppHarness.launch(expected, intent);
	}

	/**
	 * The preview build from its launcher: sign-in, the account's projects from the permissions service, the
	 * sample publication, proofing switched on and the profile from the drawer, sign-out back to login.
	 */
	@Test
	public void previewBuildSignsInOpensTheSampleAndSignsOut() throws Exception {
		ActivityController<PreflightLoginActivity> login = AppHarness.launchPreview();
		tap(login.get(), login.get().findViewById(R.id.preflight_login_button));
		ActivityController<PreflightDrawerActivity> drawer = next(login.get(), PreflightDrawerActivity.class);
		View root = drawer.get().getWindow().getDecorView();
		// The project list arrives asynchronously from the permissions service, so runUntil polls
		// for up to 10 seconds.
		assertTrue(AppHarness.runUntil(() -> AppHarness.visibleTexts(root).contains("Sample Publication"), 10000));
		assertTrue(AppHarness.visibleTexts(root).contains("Sample Master"));

		// Taps the parent of the first project_name view found, because that parent view is the
		// one handling the tap.
		tap(drawer.get(), (View) root.findViewById(R.id.project_name).getParent());
		ActivityController<CollectionActivity> sample = next(drawer.get(), CollectionActivity.class);
		assertEquals("urn:sample", MainApplication.getPublication().getEntityId());
		View sampleRoot = sample.get().getWindow().getDecorView();
		// The wait is longer here (30 seconds) because the publication's content has to load
		// before its first card shows.
		assertTrue(AppHarness.runUntil(() -> AppHarness.visibleTexts(sampleRoot).contains("Welcome"), 30000));

		// "My projects" goes back to the drawer, whose menu holds proofing and the profile.
		tap(sample.get(), sample.get().findViewById(R.id.back_to_my_projects));
		// The drawer variable now holds a new drawer instance launched from the collection's
		// intent, and the collection is torn down afterwards.
		drawer = next(sample.get(), PreflightDrawerActivity.class);
		sample.pause().stop().destroy();
		// The first ImageButton in the toolbar is the one that opens the side menu.
		tap(drawer.get(), ContentTestSupport.first(drawer.get().findViewById(R.id.preflight_toolbar), ImageButton.class));
		DrawerLayout menu = (DrawerLayout) drawer.get().findViewById(R.id.preflight_drawer_layout);
		// Opening the drawer is animated, so frames are drawn until the drawer reports itself open
		// at the start edge.
		assertTrue(AppHarness.drawFramesUntil(drawer.get(), () -> menu.isDrawerOpen(Gravity.START)));
		tap(drawer.get(), drawer.get().findViewById(R.id.preflight_drawer_proofing));
		// The proofing entry starts a service, not an activity, so its intent is read from the
		// application's started services.
		Intent proofing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ProofingService.class.getName(), proofing.getComponent().getClassName());
		tap(drawer.get(), drawer.get().findViewById(R.id.preflight_drawer_my_account));
		ActivityController<PreflightProfileActivity> profile = next(drawer.get(), PreflightProfileActivity.class);
		// The drawer is paused and stopped, as Android does when the profile covers it, so that
		// the later restart is a valid lifecycle step.
		drawer.pause().stop();
		assertTrue(AppHarness.visibleTexts(profile.get().getWindow().getDecorView()).contains("Editor"));

		tap(profile.get(), profile.get().findViewById(R.id.sign_out));
		// Sign-out asks for confirmation first; the positive button confirms it.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		tap(dialog, dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		assertFalse(AdobeAuthManager.sharedAuthManager().isAuthenticated());
		assertTrue(profile.get().isFinishing());
		profile.pause().stop().destroy();
		// Bringing the stopped drawer back while no one is signed in makes it start the login
		// screen once the looper has idled.
		drawer.restart();
		AppHarness.idle();
		next(drawer.get(), PreflightLoginActivity.class);
		// Sign-out also clears the account list that PreflightModel holds.
		assertNull(MainApplication.getApplication().getApplicationGraph().get(PreflightModel.class).getAccounts());
	}

	/** Without the master_admin permission an account keeps only projects it may preview; an account without projects says so. */
	@Test
	public void projectsAreFilteredByPermissionAndEmptyAccountsSaySo() throws Exception {
		// Edits a copy, so the shared data under stubs/server stays the same for the other tests.
		File data = copyData();
		// Worked case: m2 lacks master_admin, so "sample" (producer_content_view) stays, while
		// "other" (reader only) and "bare" (no permissions) are dropped; m3 has no publications
		// and shows the no-projects text.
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
		// The visible texts serve as the failure message, so a timeout shows what was on screen.
		assertTrue(AppHarness.visibleTexts(root).toString(),
				AppHarness.runUntil(() -> AppHarness.visibleTexts(root).contains(noProjects), 10000));
		List<String> texts = AppHarness.visibleTexts(root);
		// Both masters stay listed, including the one with no projects left.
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

		// With the permissions file gone, the next request to the permissions service fails.
		new File(data, "permissions.json").delete();
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) root.findViewById(R.id.preflight_projects_refresh);
		// Coming back to the foreground starts the refresh that now fails.
		drawer.pause().stop().restart().resume();
		// The spinner has to stop even though the refresh failed.
		assertTrue(AppHarness.runUntil(() -> !refresh.isRefreshing(), 10000));
		assertTrue(AppHarness.visibleTexts(root).contains("Sample Publication"));
	}

	/** A copy of the stand-in server's data, to change for one test. */
	private static File copyData() throws Exception {
		// A relative path, so it resolves against the JVM's working directory.
		File source = new File("stubs/server/data");
		File target = Files.createTempDirectory("standin").toFile();
		// The stream from Files.walk holds open directory handles until it is closed, hence
		// try-with-resources; the walk is depth-first and visits a directory before its contents,
		// so each folder exists before its files are copied.
		try (java.util.stream.Stream<java.nio.file.Path> paths = Files.walk(source.toPath())) {
			for (java.nio.file.Path path : (Iterable<java.nio.file.Path>) paths::iterator) {
				// For the source root itself the relative path is empty, so to equals target,
				// which already exists, and createDirectories leaves it as it is.
				java.nio.file.Path to = target.toPath().resolve(source.toPath().relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(to);
				} else {
					// Files.copy without options fails if the file exists, which cannot happen in
					// a new temporary directory.
					Files.copy(path, to);
				}
			}
		}
		return target;
	}

	private void restartServer(File data) throws Exception {
		// The current server is stopped before a new one starts on the edited data.
		_server.stop();
		// Set only while the new server starts and cleared in finally, so later starts use the
		// default data even if this start throws.
		System.setProperty("standin.data", data.getPath());
		try {
			_server = AppHarness.startServerAndPointAppAtIt();
		} finally {
			System.clearProperty("standin.data");
		}
	}
}
