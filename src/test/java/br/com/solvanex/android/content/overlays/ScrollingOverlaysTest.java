/*
 * Drags two scrollable gallery overlays and checks that each moved its own scroll offset away from
 * zero.
 */
package br.com.solvanex.android.content.overlays;

import android.view.View;

import br.com.solvanex.android.content.ContentTestSupport;
import br.com.solvanex.android.content.GalleryTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The gallery's pan-zoom image and scrollable frame moved by a finger: each keeps the drag for itself instead
 * of letting the page turn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScrollingOverlaysTest extends GalleryTestBase {

	public ScrollingOverlaysTest() {
		super("pan1");
	}

	@Test
	public void panZoomImagePansUnderTheFinger() {
		View pan = ContentTestSupport.overlay(_root, "pan1");
		assertEquals(0, pan.getScrollX());
		// Moves the finger left and up. Both scrollX and scrollY must become positive, so a pan
		// that follows only one axis fails.
		ContentTestSupport.drag(_activity.get(), pan, -30, -20);
		assertTrue("pan=" + pan.getScrollX() + "," + pan.getScrollY(), pan.getScrollX() > 0 && pan.getScrollY() > 0);
	}

	@Test
	public void scrollableFrameScrollsItsContent() {
		View frame = ContentTestSupport.overlay(_root, "frame1");
		assertEquals(0, frame.getScrollY());
		// A purely vertical drag, so only scrollY is checked.
		ContentTestSupport.drag(_activity.get(), frame, 0, -40);
		assertTrue("frame=" + frame.getScrollY(), frame.getScrollY() > 0);
	}
}
