package br.com.solvanex.android.collectionview;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.StaticState;
import br.com.solvanex.android.browseview.view.ImageCardView;
import br.com.solvanex.android.content.ContentTestSupport;
import br.com.solvanex.android.model.joins.CollectionElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app at its top level for the content-view tests; each test is a class of its own, so it runs in a JVM
 * of its own (the model's static state is carried from one Robolectric app to the next in a JVM).
 */
abstract class ContentViewTestBase {
	StandInServer _server;
	ActivityController<CollectionActivity> _home;
	CollectionFragment _browse;

	@Before
	public void setUp() throws Exception {
		StaticState.resetDaos();
		_server = AppHarness.startServerAndPointAppAtIt();
		_home = AppHarness.launchHome();
		assertTrue(AppHarness.runUntil(() -> context() != null && cardCount() > 0, 30000));
		_browse = _home.get().getFocusCollectionFragment();
	}

	@After
	public void tearDown() throws Exception {
		_home.pause().stop().destroy();
		_server.stop();
		StaticState.resetDaos();
	}

	void navTo(String uri) {
		_home.get().navigateTo(Uri.parse(uri));
		AppHarness.idle();
	}

	/** Drags across the centre of the screen: direction -1 to the left, 1 to the right. */
	void swipe(int direction) {
		View decor = _home.get().getWindow().getDecorView();
		float y = decor.getHeight() / 2f;
		float from = decor.getWidth() * (direction < 0 ? 0.8f : 0.2f);
		float to = decor.getWidth() * (direction < 0 ? 0.2f : 0.8f);
		long start = SystemClock.uptimeMillis();
		_home.get().dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 5; i++) {
			float x = from + (to - from) * i / 5f;
			_home.get().dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		_home.get().dispatchTouchEvent(MotionEvent.obtain(start, start + 60, MotionEvent.ACTION_UP, to, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	/** Taps the shown card with the title, as a finger would. */
	void tapCard(String title) {
		for (ImageCardView card : ContentTestSupport.find(_home.get().getWindow().getDecorView(), ImageCardView.class)) {
			if (card.isShown() && AppHarness.visibleTexts(card).contains(title)) {
				ContentTestSupport.tap(_home.get(), card);
				return;
			}
		}
	}

	CharSequence title() {
		return _home.get().getSupportActionBar().getTitle();
	}

	CollectionContext context() {
		CollectionFragment fragment = _home.get().getFocusCollectionFragment();
		return fragment != null ? fragment.getCollectionContext() : null;
	}

	String focusName() {
		CollectionContext context = context();
		CollectionElement focus = context != null ? context.getCollectionElementInFocus() : null;
		return focus != null ? focus.getContentElement().getName() : null;
	}

	/** Children of the shown browse page, -1 if none is shown. */
	int cardCount() {
		return cardCount(_home.get().getWindow().getDecorView());
	}

	private static int cardCount(View view) {
		if (!view.isShown()) {
			return -1;
		}
		if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null
				&& ((RecyclerView) view).getAdapter().getClass().getSimpleName().equals("CardAdapter")
				&& view.getGlobalVisibleRect(new android.graphics.Rect())) {
			return ((RecyclerView) view).getChildCount();
		}
		int count = -1;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount() && count < 0; i++) {
				count = cardCount(((ViewGroup) view).getChildAt(i));
			}
		}
		return count;
	}
}
