package br.com.solvanex.android.browseview.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.collectionview.CollectionActivity;
import br.com.solvanex.android.webview.DpsSystemWebView;
import br.com.solvanex.android.webview.IDpsWebViewSetting;
import br.com.solvanex.android.webview.WebContentDriver;
import br.com.solvanex.android.webview.StandInServerTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An HTML card (dynamic banner) in a browse page, as the app shows it. */
@RunWith(RobolectricTestRunner.class)
public class HtmlCardTest extends StandInServerTestBase {

	/**
	 * The dynamic banner "note" at the end of the home browse page: scrolled into view, its card downloads the banner
	 * and shows its page; the page's plug-in calls see a card, and its navto: link is taken by the app.
	 */
	@Test
	public void htmlCardShowsTheBannersPage() throws Exception {
		ActivityController<CollectionActivity> home = WebContentDriver.launchHome();
		RecyclerView cards = recycler(WebContentDriver.root(home));
		cards.scrollBy(0, cards.computeVerticalScrollRange());
		assertTrue(AppHarness.runUntil(() -> card(home) != null && shadowOf(card(home)).getLastLoadedUrl() != null, 20000));
		DpsSystemWebView card = card(home);
		String url = shadowOf(card).getLastLoadedUrl();
		assertTrue(url, url.startsWith("file:") && url.endsWith("/index.html"));

		String answer = WebContentDriver.exec(card, "CQMContext", "getInfo", "CQMContext1", "[]");
		assertTrue(answer, answer.startsWith("true,1,"));
		JSONObject context = new JSONObject(answer.substring("true,1,".length(), answer.length() - ",false".length()));
		assertEquals("card", context.getString("type"));
		assertEquals("note", context.getJSONObject("entity").getJSONObject("metadata").getString("entityName"));

		// The page's navto: link is the app's to handle; the WebView does not load it.
		assertTrue(card.getWebViewClient().shouldOverrideUrlLoading(card, "navto://gallery"));
		home.pause().stop().destroy();
	}

	private static DpsSystemWebView card(ActivityController<CollectionActivity> home) {
		for (DpsSystemWebView view : WebContentDriver.webViews(WebContentDriver.root(home))) {
			if (view.getWebViewType() == IDpsWebViewSetting.WebViewType.CARD) {
				return view;
			}
		}
		return null;
	}

	private static RecyclerView recycler(View view) {
		if (view instanceof RecyclerView && view.isShown()) {
			return (RecyclerView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				RecyclerView found = recycler(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
