/*
 * Taps two button overlays in the gallery and checks their bound actions. One button advances the
 * slides overlay from state 0 to 1. The other starts the in-app browser with the example URL. The
 * base waits on slides1, so both tests start with the slideshow shown.
 */
package br.com.solvanex.android.content.overlays;

import android.content.Intent;
import android.view.View;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.InAppBrowserActivity;
import br.com.solvanex.android.content.ContentTestSupport;
import br.com.solvanex.android.content.GalleryTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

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
public class OverlayActionsTest extends GalleryTestBase {

	public OverlayActionsTest() {
		super("slides1");
	}

	@Test
	public void buttonWithNextStateActionAdvancesTheSlideshow() {
		MultiStateOverlayView slides = (MultiStateOverlayView) ContentTestSupport.overlay(_root, "slides1");
		// The slideshow must start on its first state; otherwise reaching state 1 would prove
		// nothing about the tap.
		assertEquals(0, ContentTestSupport.shownState(slides));
		ContentTestSupport.tap(_activity.get(), ContentTestSupport.overlay(_root, "button1"));
		assertTrue(AppHarness.runUntil(() -> ContentTestSupport.shownState(slides) == 1, 5000));
	}

	@Test
	public void buttonWithOpenLinkActionOpensTheLinkInTheInAppBrowser() {
		ContentTestSupport.tap(_activity.get(), ContentTestSupport.overlay(_root, "button2"));
		Intent[] started = new Intent[1];
		// Each poll takes the next recorded started-activity intent. Intents for other activities
		// are dropped. The first in-app browser intent is kept in the one-element array, which the
		// lambda can write to.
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
