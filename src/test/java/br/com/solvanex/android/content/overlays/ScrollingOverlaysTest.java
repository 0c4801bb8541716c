package br.com.solvanex.android.content.overlays;

import android.view.View;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.StaticState;
import br.com.solvanex.android.collectionview.CollectionActivity;
import br.com.solvanex.android.content.ContentTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The gallery's pan-zoom image and scrollable frame moved by a finger: each keeps the drag for itself instead
 * of letting the page turn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScrollingOverlaysTest {

	private StandInServer _server;
	private ActivityController<CollectionActivity> _activity;
	private View _root;

	@Before
	public void setUp() throws Exception {
		StaticState.resetDaos();
		ContentTestSupport.warmUpNativeGraphics();
		_server = AppHarness.startServerAndPointAppAtIt();
		_activity = ContentTestSupport.openArticle("gallery");
		_root = _activity.get().getWindow().getDecorView();
		assertTrue("gallery never left its splash", AppHarness.runUntil(() -> {
			View pan = ContentTestSupport.overlay(_root, "pan1");
			return pan != null && ContentTestSupport.splashHidden(pan);
		}, 30000));
	}

	@After
	public void tearDown() throws Exception {
		_activity.pause().stop().destroy();
		_server.stop();
		StaticState.resetDaos();
	}

	@Test
	public void panZoomImagePansUnderTheFinger() {
		View pan = ContentTestSupport.overlay(_root, "pan1");
		assertEquals(0, pan.getScrollX());
		ContentTestSupport.drag(_activity.get(), pan, -30, -20);
		assertTrue("pan=" + pan.getScrollX() + "," + pan.getScrollY(), pan.getScrollX() > 0 && pan.getScrollY() > 0);
	}

	@Test
	public void scrollableFrameScrollsItsContent() {
		View frame = ContentTestSupport.overlay(_root, "frame1");
		assertEquals(0, frame.getScrollY());
		ContentTestSupport.drag(_activity.get(), frame, 0, -40);
		assertTrue("frame=" + frame.getScrollY(), frame.getScrollY() > 0);
	}
}
