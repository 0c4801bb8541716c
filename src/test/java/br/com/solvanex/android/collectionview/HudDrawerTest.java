/*
 * Drives the chrome of the home activity under Robolectric with synthetic touches and direct
 * calls: the left drawer and its rows, the toolbar's drawer button, and the HUD that taps show and
 * hide. Each test gets a freshly started server and home activity, with the DAOs reset before and
 * after. Views are found by walking the decor view tree: collect gathers every view of a type, and
 * find returns the first one that passes a Check. focusName reads the focused element through the
 * focused fragment's collection context.
 */
package br.com.solvanex.android.collectionview;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageButton;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.R;
import br.com.solvanex.android.StaticState;
import br.com.solvanex.android.collectionview.view.CollectionDrawerLayout;
import br.com.solvanex.android.content.ContentTestSupport;
import br.com.solvanex.android.model.joins.CollectionElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chrome around the home browse page, from the app's start: the drawer and the HUD's tap toggle.
 */
@RunWith(RobolectricTestRunner.class)
public class HudDrawerTest {
	private StandInServer _server;
	private ActivityController<CollectionActivity> _home;

	@Before
	public void setUp() throws Exception {
		// DAO state is static and survives between Robolectric apps in one JVM, so it is cleared
		// here and again in tearDown.
		StaticState.resetDaos();
		_server = AppHarness.startServerAndPointAppAtIt();
		_home = AppHarness.launchHome();
		// Setup is complete only when a collection context exists and a RecyclerView whose adapter
		// class is named CardAdapter has at least one child, which means the browse page has laid
		// out cards. The wait gives up after 30000 ms.
		assertTrue(AppHarness.runUntil(() -> context() != null && find(RecyclerView.class, v -> v.getChildCount() > 0
				&& v.getAdapter().getClass().getSimpleName().equals("CardAdapter")) != null, 30000));
	}

	@After
	public void tearDown() throws Exception {
		// The activity is paused, stopped and destroyed before the server it talks to is stopped.
		_home.pause().stop().destroy();
		_server.stop();
		StaticState.resetDaos();
	}

	/** A drawer item of the top level opens that element in place, in the top level's content view. */
	@Test
	public void drawerItemOpensItsElement() {
		CollectionDrawerLayout drawer = find(CollectionDrawerLayout.class, v -> true);
		// Passing false opens the drawer without animation. The idle that follows lets the main
		// looper run any posts the opening queued.
		drawer.openDrawer(Gravity.LEFT, false);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		RecyclerView list = (RecyclerView) _home.get().findViewById(R.id.drawer_list);
		assertTrue(AppHarness.runUntil(() -> itemWithText(list, "Annual Report") != null, 5000));
		// performClick calls the row's click handling directly, with no touch events, unlike the
		// tap helper used in other tests.
		itemWithText(list, "Annual Report").performClick();
		// The drawer closes before the item opens (a delayed post).
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(AppHarness.runUntil(() -> "report".equals(focusName()), 10000));
	}

	/** The toolbar's drawer button opens the drawer. */
	@Test
	public void toolbarButtonOpensTheDrawer() {
		View toolbar = _home.get().findViewById(R.id.toolbar);
		// The drawer button is found as the ImageButton whose direct parent is the toolbar.
		ContentTestSupport.tap(_home.get(), find(ImageButton.class, v -> v.getParent() == toolbar));
		ContentTestSupport.drawFrames(_home.get());
		assertTrue(find(CollectionDrawerLayout.class, v -> true).isDrawerOpen(Gravity.LEFT));
	}

	/** Once the drawer, opened by an edge swipe, is closed by a tap beside it, taps toggle the HUD again. */
	@Test
	public void tapHidesTheHudAfterTheDrawerClosed() {
		ContentTestSupport.edgeSwipe(_home.get());
		assertTrue(find(CollectionDrawerLayout.class, v -> true).isDrawerOpen(Gravity.LEFT));
		// A tap at 97% of the width and half the height lands to the right of the open left
		// drawer, which closes it.
		ContentTestSupport.tap(_home.get(), _home.get().getWindow().getDecorView(), 0.97f, 0.5f);
		ContentTestSupport.drawFrames(_home.get());
		assertFalse(find(CollectionDrawerLayout.class, v -> true).isDrawerOpen(Gravity.LEFT));
		tap();
		assertFalse(_home.get().getHudViewController().isVisible());
	}

	/** A tap hides the shown HUD on touch-down; the next confirmed tap shows it again. */
	@Test
	public void tapTogglesTheHud() {
		// The HUD is visible right after start, so the first tap hides it and the second shows it
		// again.
		assertTrue(_home.get().getHudViewController().isVisible());
		tap();
		assertFalse(_home.get().getHudViewController().isVisible());
		tap();
		assertTrue(_home.get().getHudViewController().isVisible());
	}

	/**
	 * Sends DOWN and UP at the screen centre, 50 ms apart, then advances the main looper by the
	 * double-tap timeout plus 100 ms. A gesture still waiting for a second tap is therefore
	 * settled as a single tap; with the default timeout of 300 ms, the clock moves 400 ms.
	 */
	private void tap() {
		View decor = _home.get().getWindow().getDecorView();
		float x = decor.getWidth() / 2f;
		float y = decor.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		_home.get().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		_home.get().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
		AppHarness.idle();
	}

	private CollectionContext context() {
		CollectionFragment fragment = _home.get().getFocusCollectionFragment();
		return fragment != null ? fragment.getCollectionContext() : null;
	}

	private String focusName() {
		CollectionContext context = context();
		CollectionElement focus = context != null ? context.getCollectionElementInFocus() : null;
		return focus != null ? focus.getContentElement().getName() : null;
	}

	/**
	 * Same search as the row helper in the drawer test: the first laid-out child showing the text,
	 * or null.
	 */
	private static View itemWithText(RecyclerView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppHarness.visibleTexts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * A one-method predicate on a view, used by find, so that lambdas can filter the collected
	 * views.
	 */
	private interface Check<T> {
		boolean test(T view);
	}

	/**
	 * Collects every view of the type under the decor view, then returns the first one that passes
	 * the check, or null. With v -> true this is the first such view in tree order.
	 */
	private <T extends View> T find(Class<T> type, Check<T> check) {
		List<T> found = new ArrayList<>();
		collect(_home.get().getWindow().getDecorView(), type, found);
		for (T view : found) {
			if (check.test(view)) {
				return view;
			}
		}
		return null;
	}

	/**
	 * Adds the view before recursing into its children, so ancestors come before their descendants
	 * in the list. Every child is visited, shown or not.
	 */
	private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
		if (type.isInstance(view)) {
			out.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, out);
			}
		}
	}
}
