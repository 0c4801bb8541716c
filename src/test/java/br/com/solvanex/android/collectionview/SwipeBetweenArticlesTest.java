package br.com.solvanex.android.collectionview;

import br.com.solvanex.android.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SwipeBetweenArticlesTest extends ContentViewTestBase {
	/** A swipe to the left in the content view moves to the next element, one to the right back again. */
	@Test
	public void swipeMovesBetweenArticles() {
		navTo("navto://article/gallery");
		assertTrue(AppHarness.runUntil(() -> "gallery".equals(focusName()), 10000));
		swipe(-1);
		assertTrue(AppHarness.runUntil(() -> "report".equals(focusName()), 5000));
		swipe(1);
		assertTrue(AppHarness.runUntil(() -> "gallery".equals(focusName()), 5000));
	}
}
