/*
 * Opens the "more" collection with openTo=contentView and checks three things: a new fragment
 * replaces the browse fragment saved in setUp, its context holds the "more" collection, and that
 * collection's element "report" takes focus.
 */
package br.com.solvanex.android.collectionview;

import br.com.solvanex.android.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NavToCollectionContentViewTest extends ContentViewTestBase {
	/** navto://collection/NAME?openTo=contentView opens a new fragment with the collection's own elements. */
	@Test
	public void navToCollectionContentViewOpensItsElements() {
		navTo("navto://collection/more?openTo=contentView");
		// The != compares identity with the fragment saved in setUp. context() is looked up afresh
		// on each poll.
		assertTrue(AppHarness.runUntil(() -> _home.get().getFocusCollectionFragment() != _browse
				&& context() != null && "more".equals(context().getCollection().getName()), 10000));
		assertTrue(AppHarness.runUntil(() -> "report".equals(focusName()), 10000));
	}
}
