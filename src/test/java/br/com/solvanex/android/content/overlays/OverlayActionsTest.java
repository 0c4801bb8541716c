package br.com.solvanex.android.content.overlays;

import android.content.Intent;
import android.view.View;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.InAppBrowserActivity;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buttons of the gallery article tapped as a reader would: their bound actions reach the target overlay or
 * leave the article through the link they carry.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayActionsTest {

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
			View slides = ContentTestSupport.overlay(_root, "slides1");
			return slides != null && ContentTestSupport.splashHidden(slides);
		}, 30000));
	}

	@After
	public void tearDown() throws Exception {
		_activity.pause().stop().destroy();
		_server.stop();
		StaticState.resetDaos();
	}

	private int shownState(MultiStateOverlayView slides) {
		int shown = -1;
		for (int i = 0; i < slides.getChildCount(); i++) {
			if (slides.getChildAt(i).getVisibility() == View.VISIBLE) {
				shown = i;
			}
		}
		return shown;
	}

	@Test
	public void buttonWithNextStateActionAdvancesTheSlideshow() {
		MultiStateOverlayView slides = (MultiStateOverlayView) ContentTestSupport.overlay(_root, "slides1");
		assertEquals(0, shownState(slides));
		ContentTestSupport.tap(_activity.get(), ContentTestSupport.overlay(_root, "button1"));
		assertTrue(AppHarness.runUntil(() -> shownState(slides) == 1, 5000));
	}

	@Test
	public void buttonWithOpenLinkActionOpensTheLinkInTheInAppBrowser() {
		ContentTestSupport.tap(_activity.get(), ContentTestSupport.overlay(_root, "button2"));
		Intent[] started = new Intent[1];
		assertTrue(AppHarness.runUntil(() -> {
			Intent next = shadowOf(_activity.get().getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null
					&& InAppBrowserActivity.class.getName().equals(next.getComponent().getClassName())) {
				started[0] = next;
			}
			return started[0] != null;
		}, 5000));
		assertNotNull(started[0]);
		assertEquals("https://example.com/", started[0].getStringExtra("url"));
	}
}
