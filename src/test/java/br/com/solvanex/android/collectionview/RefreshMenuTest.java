/*
 * Copies the server's data to a temporary directory, points the server at that copy for its start,
 * and later edits collection JSON there so that the server publishes a new version mid-test. The
 * refresh menu item is then checked twice: on the home collection, followed by the update pill's
 * restart, and on the "more" collection. Each check must show the fetched version as the element's
 * latest, while the element's current content keeps the old title.
 */
package br.com.solvanex.android.collectionview;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.R;
import br.com.solvanex.android.StaticState;
import br.com.solvanex.android.browseview.view.UpdatePill;
import br.com.solvanex.android.entitlement.EntitlementTestSupport;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.joins.CollectionElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The toolbar's refresh item: with a collection shown it asks the server for that collection's update, so a
 * version published after the start becomes the collection's latest version.
 */
@RunWith(RobolectricTestRunner.class)
public class RefreshMenuTest {
	private StandInServer _server;
	private ActivityController<CollectionActivity> _home;
	/**
	 * Root of the copied data; assertRefreshFetches edits files under it.
	 */
	private Path _data;

	@Before
	public void setUp() throws Exception {
		StaticState.resetDaos();
		// The server serves a copy of its data, which the test changes after the start.
		_data = Files.createTempDirectory("standin-data");
		// The relative path is resolved against the working directory of the test run.
		Path source = new File("stubs/server/data").getAbsoluteFile().toPath();
		try (Stream<Path> walk = Files.walk(source)) {
			// Files.walk lists each directory before its contents. Copying a directory creates it
			// empty, so every parent exists before its files are copied in.
			for (Path p : (Iterable<Path>) walk::iterator) {
				Files.copy(p, _data.resolve(source.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// The property is set only around the server start and is cleared in finally, so it does
		// not outlast the start even if the start throws.
		System.setProperty("standin.data", _data.toString());
		try {
			_server = AppHarness.startServerAndPointAppAtIt();
		} finally {
			System.clearProperty("standin.data");
		}
		_home = AppHarness.launchHome();
		// Setup waits up to 30000 ms for a focused collection element.
		assertTrue(AppHarness.runUntil(() -> focus() != null, 30000));
	}

	@After
	public void tearDown() throws Exception {
		_home.pause().stop().destroy();
		_server.stop();
		StaticState.resetDaos();
	}

	/**
	 * Refresh on the top-level browse page fetches the home collection's new version, which the update pill then
	 * shows; on the "more" collection, shown in home's content view, it fetches that one's (a changed title on the
	 * server).
	 */
	@Test
	public void refreshFetchesTheShownCollectionsNewVersion() throws Exception {
		// The home collection element is captured before refresh, so canUpdate and the latest
		// version can be checked on it afterwards.
		CollectionElement home = _home.get().getFocusCollectionFragment().getCollectionContext().getCollectionElement();
		assertTrue(AppHarness.runUntil(() -> refreshItem().isVisible(), 10000));
		// Quotes are part of the title strings, so the replace matches the JSON string value, not
		// a longer text that merely contains the word.
		assertRefreshFetches(home, "view/home.json", "\"Home\"", "\"Home, Updated\"");
		// The update pill offers the new version; its tap applies it and restarts the app at the top level.
		assertTrue(AppHarness.runUntil(() -> updatePill() != null, 10000));
		updatePill().performClick();
		AppHarness.idle();
		// The pill's tap asks for an activity start, which Robolectric records. The test destroys
		// the old activity and launches a new one with that intent to play the restart through.
		Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		_home.pause().stop().destroy();
		_home = AppHarness.launch(CollectionActivity.class, restart);
		assertTrue(AppHarness.runUntil(() -> AppHarness.visibleTexts(_home.get().getWindow().getDecorView())
				.contains("Home, Updated"), 20000));

		_home.get().navigateTo(Uri.parse("navto://collection/more?openTo=browsePage"));
		assertTrue(AppHarness.runUntil(() -> focus() != null && "more".equals(focus().getContentElement().getName()), 10000));
		// Refresh is tried only after both the fragment's focus and the HUD's focus element report
		// "more".
		assertTrue(AppHarness.runUntil(() -> "more".equals(hudFocusName()), 10000));
		assertRefreshFetches(focus(), "view/more.json", "\"More Stories\"", "\"More Stories, Updated\"");
	}

	/**
	 * Asserts the element has no update yet, rewrites the file on disk with the new title, and
	 * selects refresh through onOptionsItemSelected. It then waits up to 10000 ms for canUpdate.
	 * Example: for "\"Home\"" to "\"Home, Updated\"", the latest version's title must be Home,
	 * Updated, while the current content element still says Home.
	 */
	private void assertRefreshFetches(CollectionElement element, String path, String title, String newTitle) throws Exception {
		assertFalse(element.canUpdate());
		Path file = _data.resolve(path);
		Files.write(file, new String(Files.readAllBytes(file), StandardCharsets.UTF_8)
				.replace(title, newTitle).getBytes(StandardCharsets.UTF_8));
		assertTrue(refreshItem().isVisible());
		_home.get().onOptionsItemSelected(refreshItem());

		assertTrue(AppHarness.runUntil(element::canUpdate, 10000));
		assertEquals(unquote(newTitle), ((Collection) element.getUnversionedReference().getLatest()).getTitle());
		assertEquals(unquote(title), ((Collection) element.getContentElement()).getTitle());
	}

	/**
	 * Drops the first and last character, so "\"Home\"" becomes Home. The input must be at least
	 * two characters long.
	 */
	private static String unquote(String s) {
		return s.substring(1, s.length() - 1);
	}

	/**
	 * The menu item is looked up on each call, so it reflects the toolbar's menu as it is at that
	 * moment.
	 */
	private MenuItem refreshItem() {
		return ((Toolbar) _home.get().findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh_button);
	}

	/**
	 * Null means no update pill was found among the shown views.
	 */
	private UpdatePill updatePill() {
		return EntitlementTestSupport.findShown(_home.get().getWindow().getDecorView(), UpdatePill.class);
	}

	private String hudFocusName() {
		CollectionElement element = _home.get().getHudViewController().getFocusElement();
		return element != null ? element.getContentElement().getName() : null;
	}

	/**
	 * Null while there is no focused fragment, collection context or focused element, so polling
	 * before the start finishes is harmless.
	 */
	private CollectionElement focus() {
		CollectionFragment fragment = _home.get().getFocusCollectionFragment();
		CollectionContext context = fragment != null ? fragment.getCollectionContext() : null;
		return context != null ? context.getCollectionElementInFocus() : null;
	}
}
