/*
 * Checks that the focused element survives a restart of the home activity. The test opens an
 * article, destroys the activity and launches home again; the new one shows its browse page with
 * the same element still in focus, and that element's drawer row then opens it in the content
 * view. It relies on ContentViewTestBase for setup and for its focusName and cardCount helpers.
 */
package br.com.solvanex.android.collectionview;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.R;
import br.com.solvanex.android.collectionview.view.CollectionDrawerLayout;
import br.com.solvanex.android.content.ContentTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerFocusAfterRestartTest extends ContentViewTestBase {
	/** After a restart the top level shows its browse page; the drawer row of the element still in focus opens it. */
	@Test
	public void drawerRowOfTheFocusedElementOpensItAfterARestart() {
		navTo("navto://article/report");
		// A cardCount below zero means no card list is shown, so the article, not the browse page,
		// fills the screen.
		assertTrue(AppHarness.runUntil(() -> "report".equals(focusName()) && cardCount() < 0, 20000));
		_home.pause().stop().destroy();
		_home = AppHarness.launchHome();
		// The relaunch waits for the same condition that setUp waits for: a collection context and
		// a card list with cards in it.
		assertTrue(AppHarness.runUntil(() -> context() != null && cardCount() > 0, 30000));
		assertTrue("report".equals(focusName()));

		ContentTestSupport.first(_home.get().getWindow().getDecorView(), CollectionDrawerLayout.class)
				.openDrawer(Gravity.LEFT, false);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		RecyclerView list = (RecyclerView) _home.get().findViewById(R.id.drawer_list);
		assertTrue(AppHarness.runUntil(() -> row(list, "Annual Report") != null, 5000));
		ContentTestSupport.tap(_home.get(), row(list, "Annual Report"));
		// The drawer closes before the row opens (a delayed post).
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(AppHarness.runUntil(() -> cardCount() < 0 && "report".equals(focusName()), 10000));
	}

	/**
	 * Returns the first attached child of the list whose visible texts include the text, or null.
	 * Only rows that are laid out as children are searched.
	 */
	private static View row(RecyclerView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppHarness.visibleTexts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}
}
