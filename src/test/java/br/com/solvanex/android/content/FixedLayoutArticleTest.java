package br.com.solvanex.android.content;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.InAppBrowserActivity;
import br.com.solvanex.android.StaticState;
import br.com.solvanex.android.collectionview.CollectionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Fixed-layout articles opened by deep link: a raster page with overlays, and a PDF article.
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

	/**
	 * The PDF article ("Annual Report"): its pages are drawn, the web link opens the in-app browser, a pinch
	 * re-renders the seen part sharper and the link to page 2 scrolls there.
	 */
	@Test
	public void pdfArticleShowsItsPagesAndFollowsItsLinks() {
		_activity = ContentTestSupport.openArticle("report");
		CollectionActivity activity = _activity.get();
		View root = activity.getWindow().getDecorView();
		assertTrue("report never left its splash", AppHarness.runUntil(() -> {
			PdfAssetView page = ContentTestSupport.first(root, PdfAssetView.class);
			return page != null && ContentTestSupport.splashHidden(page);
		}, 30000));
		// Page 1 is a whole-page layer (0) and a zoom layer (1), page 2 the same (2, 3).
		List<PdfAssetView> pages = ContentTestSupport.find(ContentTestSupport.articleViewOf(
				ContentTestSupport.first(root, PdfAssetView.class)), PdfAssetView.class);
		assertEquals(4, pages.size());
		// The first page fits the screen: 612 of the article's 1224 units across its 320 px.
		assertEquals(root.getWidth(), pages.get(0).getWidth(), 1);
		assertTrue("page 1 is blank", darkPixels(pages.get(0)) > 0);

		// The links' areas are given in report.pdf: the web link 285..349 and the page link 385..449 points
		// from the bottom of a 792 point page.
		tapLink(activity, pages.get(0), 0.6f);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(InAppBrowserActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("https://example.com/", started.getStringExtra("url"));

		ScrollView2D scroller = ContentTestSupport.first(ContentTestSupport.articleViewOf(pages.get(0)), ScrollView2D.class);
		ContentTestSupport.pinchOut(activity, scroller, 120, 3f);
		assertTrue("zoom=" + scroller.getZoom(), scroller.getZoom() > 1.5f);
		// The zoom layer renders the seen part of page 1 anew at the zoomed scale.
		assertTrue("zoomed page 1 is blank", AppHarness.runUntil(() -> darkPixels(pages.get(1)) > 0, 5000));

		tapLink(activity, pages.get(0), 0.47f);
		int[] at = new int[2];
		pages.get(2).getLocationInWindow(at);
		// Page 2 fills most of the screen: the scroll stops at the article's end.
		assertTrue("page 2 at " + at[0], at[0] < scroller.getWidth() / 4);
	}

	/**
	 * Taps a link across the page at height fy (a fraction of the page), in the middle of its part on screen, and
	 * waits out the double-tap time, so the tap is confirmed single.
	 */
	private static void tapLink(CollectionActivity activity, View page, float fy) {
		int[] at = new int[2];
		page.getLocationInWindow(at);
		float left = Math.max(0, at[0] + page.getWidth() * 0.1f);
		float right = Math.min(page.getRootView().getWidth(), at[0] + page.getWidth() * 0.9f);
		ContentTestSupport.tap(activity, page, ((left + right) / 2 - at[0]) / page.getWidth(), fy);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/** Pixels the view draws dark, as text is. */
	private static int darkPixels(View view) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		int dark = 0;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				int c = bitmap.getPixel(x, y);
				dark += Color.alpha(c) > 200 && Color.red(c) + Color.green(c) + Color.blue(c) < 200 ? 1 : 0;
			}
		}
		return dark;
	}
}
