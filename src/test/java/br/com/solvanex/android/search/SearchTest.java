package br.com.solvanex.android.search;

import android.app.SearchManager;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.R;
import br.com.solvanex.android.StaticState;
import br.com.solvanex.android.browseview.view.ImageCardView;
import br.com.solvanex.android.collectionview.CollectionActivity;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.collectionview.CollectionFragment;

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
import static org.junit.Assert.assertTrue;

/** Search from the toolbar's search view: the query reaches the activity and opens the search results' browse page. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private StandInServer _server;
	private ActivityController<CollectionActivity> _home;

	@Before
	public void setUp() throws Exception {
		StaticState.resetDaos();
		_server = AppHarness.startServerAndPointAppAtIt();
		_home = AppHarness.launchHome();
		assertTrue("home browse page shows cards", AppHarness.runUntil(() -> cardTitles().contains("Welcome"), 30000));
	}

	@After
	public void tearDown() throws Exception {
		_home.pause().stop().destroy();
		_server.stop();
		StaticState.resetDaos();
	}

	/** A submitted query shows a browse page of just the articles whose title or abstract match it. */
	@Test
	public void searchShowsTheMatchingArticles() {
		search(_home, "annual");
		assertTrue(AppHarness.runUntil(() -> focusCollection() != null && focusCollection().isSearch()
				&& cardTitles().contains("Annual Report"), 20000));
		assertEquals("annual", focusCollection().getSearchKeyword());
		assertEquals(1, cardTitles().size());
	}

	/** Submits the query from the toolbar's search view. */
	public static void search(ActivityController<CollectionActivity> home, String query) {
		Toolbar toolbar = (Toolbar) home.get().findViewById(R.id.toolbar);
		assertTrue(AppHarness.runUntil(() -> toolbar.getMenu().findItem(R.id.search_button) != null, 10000));
		MenuItem item = toolbar.getMenu().findItem(R.id.search_button);
		item.expandActionView();
		DpsSearchView searchView = (DpsSearchView) item.getActionView();
		searchView.setQuery(query, true);
		AppHarness.idle();
		// The platform's search view hands the submitted query to the searchable activity as ACTION_SEARCH
		// (Robolectric has no searchable info, so the test delivers that intent).
		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query)
				.setClass(RuntimeEnvironment.getApplication(), CollectionActivity.class);
		home.newIntent(search);
	}

	private br.com.solvanex.android.model.Collection focusCollection() {
		CollectionFragment fragment = _home.get().getFocusCollectionFragment();
		CollectionContext context = fragment != null ? fragment.getCollectionContext() : null;
		return context != null ? context.getCollection() : null;
	}

	/** The first text of each shown card. */
	private List<String> cardTitles() {
		List<String> titles = new ArrayList<>();
		collect(_home.get().getWindow().getDecorView(), titles);
		return titles;
	}

	private static void collect(View view, List<String> out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof ImageCardView) {
			List<String> texts = AppHarness.visibleTexts(view);
			if (!texts.isEmpty()) {
				out.add(texts.get(0));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
