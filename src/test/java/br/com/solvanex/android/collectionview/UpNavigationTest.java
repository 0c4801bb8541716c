package br.com.solvanex.android.collectionview;

import android.view.View;
import android.widget.ImageButton;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.R;
import br.com.solvanex.android.content.ContentTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UpNavigationTest extends ContentViewTestBase {
	/**
	 * Up (the toolbar's button below the top level) from the content view of a collection below the top level returns
	 * to the browse page it came from, and the toolbar shows that page.
	 */
	@Test
	public void upReturnsToTheBrowsePage() {
		navTo("navto://collection/more?openTo=contentView");
		assertTrue(AppHarness.runUntil(() -> _home.get().getFocusCollectionFragment() != _browse
				&& "report".equals(focusName()), 20000));
		View toolbar = _home.get().findViewById(R.id.toolbar);
		ContentTestSupport.tap(_home.get(), ContentTestSupport.first(toolbar, ImageButton.class));
		assertTrue(AppHarness.runUntil(() -> _home.get().getFocusCollectionFragment() == _browse, 20000));
		assertTrue(AppHarness.runUntil(() -> "Home".equals(String.valueOf(title())), 5000));
	}
}
