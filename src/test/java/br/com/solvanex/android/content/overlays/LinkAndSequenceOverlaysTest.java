/*
 * Drives two gallery overlays. Tapping the link overlay must move the collection's focus from the
 * gallery article to the report article. The image sequence must change the colour at its centre
 * with no input at all.
 */
package br.com.solvanex.android.content.overlays;

import android.graphics.Color;
import android.view.View;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.content.ContentTestSupport;
import br.com.solvanex.android.content.GalleryTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertTrue;

/**
 * The gallery's hyperlink overlay takes the reader to the article it names, and its image sequence plays its
 * frames by itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinkAndSequenceOverlaysTest extends GalleryTestBase {

	public LinkAndSequenceOverlaysTest() {
		super("link1");
	}

	/**
	 * Reads the focused content element's name afresh on each call, so a polling wait sees the
	 * focus change after navigation.
	 */
	private String focusName() {
		return _activity.get().getFocusCollectionFragment().getCollectionContext().getScrollPositionManager()
				.getScrollPosition().getFocusElement().getContentElement().getName();
	}

	@Test
	public void hyperlinkOverlayNavigatesToTheArticleItNames() {
		assertTrue("gallery".equals(focusName()));
		ContentTestSupport.tap(_activity.get(), ContentTestSupport.overlay(_root, "link1"));
		assertTrue(AppHarness.runUntil(() -> "report".equals(focusName()), 5000));
	}

	@Test
	public void imageSequencePlaysItsFrames() {
		View sequence = ContentTestSupport.overlay(_root, "sequence1");
		Set<String> seen = new HashSet<>();
		// Each poll sorts the centre colour into red, green or blue by thresholds and ignores
		// mixed colours. The wait stops early once all three are seen, and its result is not
		// asserted.
		AppHarness.runUntil(() -> {
			int color = ContentTestSupport.centerColor(sequence);
			if (Color.red(color) > 200 && Color.green(color) < 120) {
				seen.add("red");
			} else if (Color.green(color) > 120 && Color.red(color) < 120 && Color.blue(color) < 120) {
				seen.add("green");
			} else if (Color.blue(color) > 200 && Color.red(color) < 120) {
				seen.add("blue");
			}
			return seen.size() == 3;
		}, 5000);
		assertTrue("frames seen: " + seen, seen.size() >= 2);
	}
}
