package br.com.solvanex.android.collectionview;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.R;
import br.com.solvanex.android.StaticState;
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

/**
 * The toolbar's refresh item: with a collection in focus in the content view it asks the server for that
 * collection's update, so a version published after the start becomes the collection's latest version.
 */
@RunWith(RobolectricTestRunner.class)
public class RefreshMenuTest {
	private StandInServer _server;
	private ActivityController<CollectionActivity> _home;
	private Path _data;

	@Before
	public void setUp() throws Exception {
		StaticState.resetDaos();
		// The server serves a copy of its data, which the test changes after the start.
		_data = Files.createTempDirectory("standin-data");
		Path source = new File("stubs/server/data").getAbsoluteFile().toPath();
		try (Stream<Path> walk = Files.walk(source)) {
			for (Path p : (Iterable<Path>) walk::iterator) {
				Files.copy(p, _data.resolve(source.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		System.setProperty("standin.data", _data.toString());
		try {
			_server = AppHarness.startServerAndPointAppAtIt();
		} finally {
			System.clearProperty("standin.data");
		}
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(RuntimeEnvironment.getApplication(), CollectionActivity.class);
		_home = AppHarness.launch(CollectionActivity.class, intent);
		assertTrue(AppHarness.runUntil(() -> focus() != null, 30000));
	}

	@After
	public void tearDown() throws Exception {
		_home.pause().stop().destroy();
		_server.stop();
		StaticState.resetDaos();
	}

	/** Refresh on the "more" collection fetches its new version (a changed title on the server). */
	@Test
	public void refreshFetchesTheFocusedCollectionsNewVersion() throws Exception {
		_home.get().navigateTo(Uri.parse("navto://collection/more?openTo=browsePage"));
		assertTrue(AppHarness.runUntil(() -> focus() != null && "more".equals(focus().getContentElement().getName()), 10000));
		CollectionElement more = focus();
		assertFalse(more.canUpdate());

		Path file = _data.resolve("view/more.json");
		Files.write(file, new String(Files.readAllBytes(file), StandardCharsets.UTF_8)
				.replace("\"More Stories\"", "\"More Stories, Updated\"").getBytes(StandardCharsets.UTF_8));
		MenuItem refresh = ((Toolbar) _home.get().findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh_button);
		assertTrue(refresh.isVisible());
		_home.get().onOptionsItemSelected(refresh);

		assertTrue(AppHarness.runUntil(more::canUpdate, 10000));
		assertEquals("More Stories, Updated", ((Collection) more.getUnversionedReference().getLatest()).getTitle());
		assertEquals("More Stories", ((Collection) more.getContentElement()).getTitle());
	}

	private CollectionElement focus() {
		CollectionFragment fragment = _home.get().getFocusCollectionFragment();
		CollectionContext context = fragment != null ? fragment.getCollectionContext() : null;
		return context != null ? context.getCollectionElementInFocus() : null;
	}
}
