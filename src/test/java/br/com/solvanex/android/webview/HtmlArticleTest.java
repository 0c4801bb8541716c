package br.com.solvanex.android.webview;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.InAppBrowserActivity;
import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.collectionview.CollectionActivity;
import br.com.solvanex.android.model.joins.CollectionElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The HTML article "welcome" opened from its card: its page loads in the app's Cordova web view with the bridge
 * scripts, its navto: link navigates the viewer, and its window.open of an http link opens
 * the in-app browser, which shows the link.
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlArticleTest extends StandInServerTestBase {

	@Test
	public void htmlArticleLoadsAndItsLinksNavigate() throws Exception {
		ActivityController<CollectionActivity> home = WebContentDriver.launchHome();
		DpsSystemWebView page = WebContentDriver.open(home, "Welcome", "/index.html");
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("file:"));

		// The page finishes loading: the viewer's scripts go in, then the article, being in view, tells the page it appears.
		String url = shadowOf(page).getLastLoadedUrl();
		page.getWebViewClient().onPageStarted(page, url, null);
		page.getWebViewClient().onPageFinished(page, url);
		AppHarness.idle();
		assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("window.onAppear()"));

		// The page's link navto://report: the WebView asks the app's client, which takes it and moves the viewer.
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(page, "navto://report"));
		assertTrue(AppHarness.runUntil(() -> "report".equals(focusName()), 10000));

		// window.open("https://example.com/") from the page: the in-app browser is started for it.
		WebContentDriver.callBridge(page, DpsSystemWebView.JAVASCRIPT_INTERFACE_NAME, "openInNewWindow", "https://example.com/");
		AppHarness.idle();
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(browser);
		assertEquals(InAppBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("https://example.com/", browser.getStringExtra("url"));

		// The in-app browser, started with that intent, shows the link in its own web view.
		ActivityController<InAppBrowserActivity> shown = AppHarness.launch(InAppBrowserActivity.class, browser);
		WebView web = firstWebView(shown.get().getWindow().getDecorView());
		assertNotNull(web);
		assertEquals("https://example.com/", shadowOf(web).getLastLoadedUrl());
		shown.pause().stop().destroy();
		home.pause().stop().destroy();
	}

	private static WebView firstWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = firstWebView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String focusName() {
		CollectionElement focus = MainApplication.getCurrentActivity() instanceof CollectionActivity
				? ((CollectionActivity) MainApplication.getCurrentActivity()).getFocusCollectionFragment().getCollectionContext().getScrollPositionManager().getScrollPosition().getFocusElement()
				: null;
		return focus == null ? null : focus.getContentElement().getName();
	}
}
