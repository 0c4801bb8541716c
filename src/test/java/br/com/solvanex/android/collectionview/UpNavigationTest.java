package br.com.solvanex.android.collectionview;

import android.net.Uri;

import br.com.solvanex.android.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UpNavigationTest extends ContentViewTestBase {
	/** Up from the content view of a collection below the top level returns to the browse page it came from. */
	@Test
	public void upReturnsToTheBrowsePage() {
		navTo("navto://collection/more?openTo=contentView");
		assertTrue(AppHarness.runUntil(() -> _home.get().getFocusCollectionFragment() != _browse
				&& "report".equals(focusName()), 20000));
		_home.get().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(AppHarness.runUntil(() -> _home.get().getFocusCollectionFragment() == _browse, 20000));
		assertTrue(AppHarness.runUntil(() -> "Home".equals(String.valueOf(title())), 5000));
	}
}
