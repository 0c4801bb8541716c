package br.com.solvanex.android.collectionview;

import br.com.solvanex.android.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NavToCollectionBrowsePageTest extends ContentViewTestBase {
	/**
	 * navto://collection/NAME?openTo=browsePage for an element of the shown collection opens its browse page in
	 * place: the same fragment, its cards shown (the "more" collection has two).
	 */
	@Test
	public void navToCollectionOpensItsBrowsePageInPlace() {
		navTo("navto://collection/more?openTo=browsePage");
		assertTrue(AppHarness.runUntil(() -> "more".equals(focusName()), 10000));
		assertSame(_browse, _home.get().getFocusCollectionFragment());
		assertTrue(AppHarness.runUntil(() -> cardCount() == 2, 10000));
	}
}
