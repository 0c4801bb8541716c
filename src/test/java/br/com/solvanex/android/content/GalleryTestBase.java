package br.com.solvanex.android.content;

import android.view.View;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.StaticState;
import br.com.solvanex.android.collectionview.CollectionActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StandInServer;

import static org.junit.Assert.assertTrue;

/**
 * Opens the fixed-layout "gallery" article by deep link before each test, and waits until the given overlay is
 * shown with the article's splash put away.
 */
public abstract class GalleryTestBase {

	/**
	 * Each subclass passes this through its constructor. The 30 s wait keys on this overlay, so
	 * the tests can rely on it being present.
	 */
	private final String _overlayId;
	private StandInServer _server;
	protected ActivityController<CollectionActivity> _activity;
	protected View _root;

	protected GalleryTestBase(String overlayId) {
		_overlayId = overlayId;
	}

	@Before
	public void openGallery() throws Exception {
		StaticState.resetDaos();
		ContentTestSupport.warmUpNativeGraphics();
		_server = AppHarness.startServerAndPointAppAtIt();
		_activity = ContentTestSupport.openArticle("gallery");
		_root = _activity.get().getWindow().getDecorView();
		assertTrue("gallery never left its splash", AppHarness.runUntil(() -> {
			View overlay = ContentTestSupport.overlay(_root, _overlayId);
			return overlay != null && ContentTestSupport.splashHidden(overlay);
		}, 30000));
	}

	@After
	public void closeGallery() throws Exception {
		_activity.pause().stop().destroy();
		_server.stop();
		StaticState.resetDaos();
	}
}
