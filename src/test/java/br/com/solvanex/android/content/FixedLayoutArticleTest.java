package br.com.solvanex.android.content;

import android.graphics.Color;
import android.view.View;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.StaticState;
import br.com.solvanex.android.collectionview.CollectionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Fixed-layout articles opened by deep link: a raster page with overlays, and a PDF article whose pages the
 * platform renderer cannot draw under Robolectric (its native PDF engine is absent), so the article must still
 * leave its splash once every page has given up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FixedLayoutArticleTest {

	private StandInServer _server;
	private ActivityController<CollectionActivity> _activity;

	@Before
	public void setUp() throws Exception {
		StaticState.resetDaos();
		ContentTestSupport.warmUpNativeGraphics();
		_server = AppHarness.startServerAndPointAppAtIt();
	}

	@After
	public void tearDown() throws Exception {
		if (_activity != null) {
			_activity.pause().stop().destroy();
		}
		_server.stop();
		StaticState.resetDaos();
	}

	static boolean isRed(int color) {
		return Color.red(color) > 200 && Color.green(color) < 120 && Color.blue(color) < 120;
	}

	@Test
	public void rasterPageWithOverlaysShowsAfterItsDownload() {
		_activity = ContentTestSupport.openArticle("gallery");
		View root = _activity.get().getWindow().getDecorView();
		assertTrue("gallery never left its splash", AppHarness.runUntil(() -> {
			View image = ContentTestSupport.overlay(root, "image1");
			return image != null && ContentTestSupport.splashHidden(image);
		}, 30000));
		View image = ContentTestSupport.overlay(root, "image1");
		// The decoded red.png is drawn, not just an empty view.
		assertTrue(AppHarness.runUntil(() -> isRed(ContentTestSupport.centerColor(image)), 5000));
		AssetView page = (AssetView) ContentTestSupport.find(ContentTestSupport.articleViewOf(image), AssetView.class).get(0);
		assertTrue(Color.alpha(ContentTestSupport.centerColor(page)) > 0);
	}

	@Test
	public void pdfArticleLeavesItsSplashWhenItsPagesCannotRender() {
		_activity = ContentTestSupport.openArticle("report");
		View root = _activity.get().getWindow().getDecorView();
		assertTrue("report never left its splash", AppHarness.runUntil(() -> {
			PdfAssetView page = ContentTestSupport.first(root, PdfAssetView.class);
			return page != null && ContentTestSupport.splashHidden(page);
		}, 30000));
		List<PdfAssetView> pages = ContentTestSupport.find(ContentTestSupport.articleViewOf(
				ContentTestSupport.first(root, PdfAssetView.class)), PdfAssetView.class);
		// Two pages, each a whole-page layer and a zoom (viewport) layer.
		assertEquals(4, pages.size());
		// The first page fits the screen: 612 of the article's 1224 units across its 320 px.
		assertEquals(root.getWidth(), pages.get(0).getWidth(), 1);

		ScrollView2D scroller = ContentTestSupport.first(ContentTestSupport.articleViewOf(pages.get(0)), ScrollView2D.class);
		ContentTestSupport.pinchOut(_activity.get(), scroller, 180, 1.8f);
		assertTrue("zoom=" + scroller.getZoom(), scroller.getZoom() > 1.2f);
		// Zoomed in, the page's viewport layer takes over to re-render what is seen.
		assertTrue(AppHarness.runUntil(() -> pages.get(1).getVisibility() == View.VISIBLE || pages.get(3).getVisibility() == View.VISIBLE, 3000));
		int scrollX = scroller.getScrollX();
		ContentTestSupport.drag(_activity.get(), scroller, -60, 0);
		assertTrue("scrollX " + scrollX + " -> " + scroller.getScrollX(), scroller.getScrollX() > scrollX);
	}
}
