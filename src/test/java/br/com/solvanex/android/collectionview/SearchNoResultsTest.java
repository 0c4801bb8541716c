package br.com.solvanex.android.collectionview;

import android.support.v7.widget.Toolbar;
import android.view.View;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.R;
import br.com.solvanex.android.search.SearchTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchNoResultsTest extends ContentViewTestBase {
	/** A query that matches nothing says so on the search's page, with the query as the toolbar's title. */
	@Test
	public void searchWithNoResultsSaysSo() {
		SearchTest.search(_home, "zebra");
		View decor = _home.get().getWindow().getDecorView();
		assertTrue(AppHarness.runUntil(() -> AppHarness.visibleTexts(decor).contains("No results found."), 20000));
		assertEquals("zebra", ((Toolbar) _home.get().findViewById(R.id.toolbar)).getTitle());
	}
}
