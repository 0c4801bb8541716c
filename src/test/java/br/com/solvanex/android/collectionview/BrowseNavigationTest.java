package br.com.solvanex.android.collectionview;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.StaticState;
import br.com.solvanex.android.browseview.view.ImageCardView;
import br.com.solvanex.android.InAppBrowserActivity;
import br.com.solvanex.android.content.ContentTestSupport;
import br.com.solvanex.android.model.joins.CollectionElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The collection and browse UI from the app's start: the top level opens to its browse page, and its cards open
 * the collection's content view at the card, from which Back returns to the browse page.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseNavigationTest {
	private StandInServer _server;
	private ActivityController<CollectionActivity> _home;

	@Before
	public void setUp() throws Exception {
		StaticState.resetDaos();
		_server = AppHarness.startServerAndPointAppAtIt();
		_home = AppHarness.launchHome();
		assertTrue("home browse page shows cards", AppHarness.runUntil(() -> card("Welcome") != null, 30000));
	}

	@After
	public void tearDown() throws Exception {
		_home.pause().stop().destroy();
		_server.stop();
		StaticState.resetDaos();
	}

	/** Cold start: the top-level collection opens to its browse page (openTo=browsePage), one card per element. */
	@Test
	public void startShowsTheHomeBrowsePage() {
		CollectionContext context = _home.get().getFocusCollectionFragment().getCollectionContext();
		assertEquals("home", context.getCollection().getName());
		assertTrue(context.isTopLevelElement());
		List<String> texts = AppHarness.visibleTexts(_home.get().getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("Home"));
		for (String title : new String[] {"Welcome", "Gallery", "Annual Report", "Premium Story", "More Stories"}) {
			assertTrue(title + " in " + texts, texts.contains(title));
		}
	}

	/** An article card opens the collection's content view at that article; Back returns to the browse page. */
	@Test
	public void articleCardOpensTheArticleAndBackReturns() {
		CollectionFragment browse = _home.get().getFocusCollectionFragment();
		card("Gallery").performClick();
		assertTrue(AppHarness.runUntil(() -> "gallery".equals(focusName()), 20000));
		assertNotSame(browse, _home.get().getFocusCollectionFragment());
		assertEquals("home", _home.get().getFocusCollectionFragment().getCollectionContext().getCollection().getName());

		_home.get().onBackPressed();
		assertTrue(AppHarness.runUntil(() -> _home.get().getFocusCollectionFragment() == browse, 10000));
		assertTrue(AppHarness.runUntil(() -> card("Gallery") != null, 10000));
	}

	/** A collection card opens the browse page of that collection, with its own cards. */
	@Test
	public void collectionCardOpensItsBrowsePage() {
		card("More Stories").performClick();
		assertTrue(AppHarness.runUntil(() -> "more".equals(focusName()), 20000));
		assertTrue(AppHarness.runUntil(() -> cardCount() == 2, 20000));
	}

	/** A banner card with a web link opens the link in the in-app browser. */
	@Test
	public void bannerCardOpensItsWebLink() {
		card("Visit the sample site").performClick();
		AppHarness.idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(InAppBrowserActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("https://example.com/", started.getStringExtra("url"));
	}

	/**
	 * A browse page longer than one page of elements (the "archive" collection, reached by its navto link) shows
	 * the first page and loads the next ones, one load at a time, as a finger drags its end into view.
	 */
	@Test
	public void browsePageLoadsMoreAtItsEnd() {
		_home.get().navigateTo(Uri.parse("navto://collection/archive?openTo=browsePage"));
		assertTrue(AppHarness.runUntil(() -> cards("Archive") != null && cards("Archive").getChildCount() > 0, 20000));
		RecyclerView list = cards("Archive");
		for (int i = 0; i < 60 && list.canScrollVertically(1); i++) {
			ContentTestSupport.drag(_home.get(), list, 0, -list.getHeight() / 2f);
			AppHarness.runUntil(() -> false, 100);
		}
		// all 24 cards, plus the adapter's last position (the spinner)
		assertTrue(AppHarness.runUntil(() -> list.getAdapter().getItemCount() == 25, 20000));
	}

	/** The shown card list of the browse page whose fragment shows the named collection. */
	private RecyclerView cards(String title) {
		CollectionFragment fragment = _home.get().getFocusCollectionFragment();
		CollectionContext context = fragment != null ? fragment.getCollectionContext() : null;
		if (context == null || !title.equals(context.getCollection().getTitle())) {
			return null;
		}
		List<RecyclerView> views = new ArrayList<>();
		collect(fragment.getView(), RecyclerView.class, views);
		for (RecyclerView view : views) {
			if (view.getAdapter() != null && view.getAdapter().getClass().getSimpleName().equals("CardAdapter")) {
				return view;
			}
		}
		return null;
	}

	private String focusName() {
		CollectionFragment fragment = _home.get().getFocusCollectionFragment();
		CollectionContext context = fragment != null ? fragment.getCollectionContext() : null;
		CollectionElement focus = context != null ? context.getCollectionElementInFocus() : null;
		return focus != null ? focus.getContentElement().getName() : null;
	}

	/** The shown card whose texts include the title. */
	private ImageCardView card(String title) {
		List<ImageCardView> cards = new ArrayList<>();
		collect(_home.get().getWindow().getDecorView(), ImageCardView.class, cards);
		for (ImageCardView card : cards) {
			if (AppHarness.visibleTexts(card).contains(title)) {
				return card;
			}
		}
		return null;
	}

	/** Children of the shown browse page. */
	private int cardCount() {
		List<RecyclerView> views = new ArrayList<>();
		collect(_home.get().getWindow().getDecorView(), RecyclerView.class, views);
		int count = -1;
		for (RecyclerView view : views) {
			if (view.getAdapter() != null && view.getAdapter().getClass().getSimpleName().equals("CardAdapter")) {
				count = view.getChildCount();
			}
		}
		return count;
	}

	private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
		if (!view.isShown()) {
			return;
		}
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
