package br.com.solvanex.android.collectionview;

import br.com.solvanex.android.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NavToRelativeNextTest extends ContentViewTestBase {
	/** navto://relative/next moves the content view one element on. */
	@Test
	public void navToRelativeNextMovesOn() {
		navTo("navto://article/report");
		// Waiting for report to take focus first gives relative/next a known element to move on
		// from.
		assertTrue(AppHarness.runUntil(() -> "report".equals(focusName()), 10000));
		navTo("navto://relative/next");
		assertTrue(AppHarness.runUntil(() -> "premium".equals(focusName()), 10000));
	}
}
