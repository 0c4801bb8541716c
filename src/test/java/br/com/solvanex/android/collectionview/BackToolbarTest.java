package br.com.solvanex.android.collectionview;

import br.com.solvanex.android.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BackToolbarTest extends ContentViewTestBase {
	/** Back from an article opened by its card gives the toolbar back to the browse page. */
	@Test
	public void backShowsTheBrowsePageInTheToolbar() {
		tapCard("Premium Story");
		assertTrue(AppHarness.runUntil(() -> "Premium Story".equals(String.valueOf(title())), 20000));
		_home.get().onBackPressed();
		assertTrue(AppHarness.runUntil(() -> _home.get().getFocusCollectionFragment() == _browse, 10000));
		assertTrue(AppHarness.runUntil(() -> "Home".equals(String.valueOf(title())), 5000));
	}
}
