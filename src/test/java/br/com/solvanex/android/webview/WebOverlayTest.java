package br.com.solvanex.android.webview;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.collectionview.CollectionActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web overlay of the fixed-layout article "gallery": once the article is in view the overlay loads its page from
 * the article's package, and the page's plug-in calls see it as an overlay of that article.
 */
@RunWith(RobolectricTestRunner.class)
public class WebOverlayTest extends StandInServerTestBase {

	@Test
	public void webOverlayLoadsItsPageInTheArticle() throws Exception {
		ActivityController<CollectionActivity> home = WebContentDriver.launchHome();
		WebContentDriver.card(WebContentDriver.root(home), "Gallery").performClick();
		assertTrue(AppHarness.runUntil(() -> overlay(home) != null && shadowOf(overlay(home)).getLastLoadedUrl() != null, 20000));
		DpsSystemWebView overlay = overlay(home);
		String url = shadowOf(overlay).getLastLoadedUrl();
		assertTrue(url, url.startsWith("file:") && url.endsWith("/web/panel.html"));

		JSONObject context = new JSONObject(answer(WebContentDriver.exec(overlay, "CQMContext", "getInfo", "CQMContext1", "[]")));
		assertEquals("overlay", context.getString("type"));
		assertEquals("gallery", context.getJSONObject("entity").getJSONObject("metadata").getString("entityName"));
		home.pause().stop().destroy();
	}

	private static String answer(String result) {
		assertTrue(result, result.startsWith("true,1,") && result.endsWith(",false"));
		return result.substring("true,1,".length(), result.length() - ",false".length());
	}

	/** The gallery's web overlay: a web view of an overlay type in the focused article. */
	private static DpsSystemWebView overlay(ActivityController<CollectionActivity> home) {
		for (DpsSystemWebView view : WebContentDriver.webViews(WebContentDriver.root(home))) {
			if (view.getWebViewType() == IDpsWebViewSetting.WebViewType.OVERLAY
					&& "web1".equals(view.getDpsWebViewContext().getWebViewId())) {
				return view;
			}
		}
		return null;
	}
}
