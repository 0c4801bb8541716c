package br.com.solvanex.android.operation.purge;

import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.browseview.view.ImageCardView;
import br.com.solvanex.android.collectionview.CollectionActivity;
import br.com.solvanex.android.collectionview.CollectionFragment;
import br.com.solvanex.android.collectionview.pinning.PinView;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.FilteredCollection;
import br.com.solvanex.android.model.FilteredCollection.PinState;
import br.com.solvanex.android.webview.StandInServerTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

import static br.com.solvanex.android.content.ContentTestSupport.find;
import static br.com.solvanex.android.content.ContentTestSupport.tap;
import static br.com.solvanex.android.entitlement.EntitlementTestSupport.addSettingsOverrides;
import static br.com.solvanex.android.entitlement.EntitlementTestSupport.findShown;
import static br.com.solvanex.android.entitlement.EntitlementTestSupport.signInFromDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Downloaded content is kept within the budget the settings give: what no view or pin holds goes, least recently
 * used first; the article in view and a pinned collection's articles stay; a purged article downloads again.
 */
@RunWith(RobolectricTestRunner.class)
public class PurgeTest extends StandInServerTestBase {
	private ActivityController<CollectionActivity> _home;

	@Before
	public void setUp() throws Exception {
		_home = AppHarness.launchHome();
		assertTrue(AppHarness.runUntil(() -> card("Gallery") != null, 30000));
	}

	@After
	public void tearDown() throws Exception {
		_home.pause().stop().destroy();
	}

	@Test
	public void unblockedContentIsPurgedLeastRecentlyUsedFirst() throws Exception {
		CollectionFragment browse = focusFragment();
		Article welcome = (Article) card("Welcome").getCard().getContentElement();
		Article report = (Article) card("Annual Report").getCard().getContentElement();

		// Gallery opens with its neighbours Welcome and Report; "More Stories" (two cards on) then holds Report
		// alone, so Welcome and Gallery are the least recently used.
		Article gallery = open("Gallery");
		assertTrue(AppHarness.runUntil(() -> installed(welcome) && installed(report), 20000));
		back(browse);
		openMore();
		// 5 KB hold Report (about 4 KB with its style sheet) but not Welcome or Gallery as well.
		addSettingsOverrides("DownloadedContentBudgetKB=5");
		back(browse);
		assertTrue(AppHarness.runUntil(() -> !installed(gallery) && !installed(welcome), 20000));
		AppHarness.runUntil(() -> false, 1000);
		assertTrue(installed(report));

		// The editor pins "More Stories" (Welcome downloads again); with 1 KB, only the pin keeps its articles.
		signInFromDrawer(_home.get(), "editor@example.com", "editor");
		FilteredCollection more = openMore();
		tap(_home.get(), pinView());
		assertTrue(AppHarness.runUntil(() -> more.isPinStateSet(PinState.PINNED) && installed(welcome), 20000));
		addSettingsOverrides("DownloadedContentBudgetKB=1");
		back(browse);
		AppHarness.runUntil(() -> false, 2000);
		assertTrue(installed(report) && installed(welcome));

		// Reopened, the purged Gallery downloads again and stays while it is read; closed, it goes again.
		assertEquals(gallery, open("Gallery"));
		AppHarness.runUntil(() -> false, 2000);
		assertTrue(installed(gallery));
		back(browse);
		assertTrue(AppHarness.runUntil(() -> !installed(gallery), 20000));
		assertTrue(installed(report) && installed(welcome));
	}

	/** Taps the "More Stories" card, which opens its browse page with the pin button. */
	private FilteredCollection openMore() {
		tap(_home.get(), card("More Stories"));
		assertTrue(AppHarness.runUntil(() -> "more".equals(focusFragment().getCollectionContext().getCollectionElementInFocus()
				.getContentElement().getName()), 20000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		if (pinView() == null) {
			// Earlier taps left the HUD hidden: a tap on the page's empty foot shows it again.
			View decor = _home.get().getWindow().getDecorView();
			tap(_home.get(), decor, 0.5f, 0.95f);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
		}
		assertTrue(AppHarness.runUntil(() -> pinView() != null && "Save".equals(pinView().getText().toString()), 20000));
		return (FilteredCollection) focusFragment().getCollectionContext().getCollectionElementInFocus().getContentElement();
	}

	private void back(CollectionFragment browse) {
		_home.get().onBackPressed();
		assertTrue(AppHarness.runUntil(() -> focusFragment() == browse, 10000));
		// The page left is taken down once the transition has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		AppHarness.runUntil(() -> false, 500);
	}

	/** Taps the card and waits until its article is shown with its files on disk. */
	private Article open(String title) {
		tap(_home.get(), card(title));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
		assertTrue(AppHarness.runUntil(() -> focusFragment().getCollectionContext().getCollectionElementInFocus() != null
				&& focusFragment().getCollectionContext().getCollectionElementInFocus().getContentElement() instanceof Article
				&& installed((Article) focusFragment().getCollectionContext().getCollectionElementInFocus().getContentElement()), 20000));
		return (Article) focusFragment().getCollectionContext().getCollectionElementInFocus().getContentElement();
	}

	private static boolean installed(Article article) {
		File[] files = article.getRoot().listFiles();
		return article.isInstalled() && files != null && files.length > 0;
	}

	private CollectionFragment focusFragment() {
		return _home.get().getFocusCollectionFragment();
	}

	private PinView pinView() {
		return findShown(_home.get().getWindow().getDecorView(), PinView.class);
	}

	/** The shown card with the title on the page in focus. */
	private ImageCardView card(String title) {
		for (ImageCardView card : find(focusFragment().getView(), ImageCardView.class)) {
			if (card.isShown() && AppHarness.visibleTexts(card).contains(title)) {
				return card;
			}
		}
		return null;
	}
}
