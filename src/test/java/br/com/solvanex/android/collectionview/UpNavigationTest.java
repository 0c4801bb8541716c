package br.com.solvanex.android.collectionview;

import android.content.Intent;
import android.net.Uri;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.StaticState;
import br.com.solvanex.android.model.joins.CollectionElement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import stubs.server.StandInServer;

import static org.junit.Assert.assertTrue;

/**
 * Up from the content view of a collection below the top level returns to the browse page it came from. In a class
 * of its own, so in a JVM of its own: run after other app starts in the same JVM it fails, as the model's static
 * state is carried from one Robolectric app to the next.
 */
@RunWith(RobolectricTestRunner.class)
public class UpNavigationTest {
	private StandInServer _server;
	private ActivityController<CollectionActivity> _home;

	@After
	public void tearDown() throws Exception {
		_home.pause().stop().destroy();
		_server.stop();
		StaticState.resetDaos();
	}

	@Test
	public void upReturnsToTheBrowsePage() throws Exception {
		_server = AppHarness.startServerAndPointAppAtIt();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(RuntimeEnvironment.getApplication(), CollectionActivity.class);
		_home = AppHarness.launch(CollectionActivity.class, intent);
		assertTrue(AppHarness.runUntil(() -> focusName() != null, 30000));
		CollectionFragment browse = _home.get().getFocusCollectionFragment();

		_home.get().navigateTo(Uri.parse("navto://collection/more?openTo=contentView"));
		assertTrue(AppHarness.runUntil(() -> _home.get().getFocusCollectionFragment() != browse
				&& "report".equals(focusName()), 20000));
		_home.get().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(AppHarness.runUntil(() -> _home.get().getFocusCollectionFragment() == browse, 20000));
	}

	private String focusName() {
		CollectionFragment fragment = _home.get().getFocusCollectionFragment();
		CollectionContext context = fragment != null ? fragment.getCollectionContext() : null;
		CollectionElement focus = context != null ? context.getCollectionElementInFocus() : null;
		return focus != null ? focus.getContentElement().getName() : null;
	}
}
