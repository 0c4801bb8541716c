package br.com.solvanex.android.webview;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.browseview.view.CardView;
import br.com.solvanex.android.collectionview.CollectionActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives web content as the app and the WebView would: starts the app from its launcher, taps a card of the home
 * collection, finds the app's web views, and calls the page-side bridges (Cordova's _cordovaNative, the viewer's
 * dpsEventBridge) on a bridge thread, as page JavaScript does. Robolectric's WebView runs no JavaScript.
 */
public final class WebContentDriver {
	private WebContentDriver() {
	}

	public static ActivityController<CollectionActivity> launchHome() {
		ActivityController<CollectionActivity> home = AppHarness.launchHome();
		assertTrue("home cards shown", AppHarness.runUntil(() -> card(root(home), "Welcome") != null, 20000));
		return home;
	}

	/** Taps the card of the home collection with that title, and waits for a web view that loaded a page ending so. */
	public static DpsSystemWebView open(ActivityController<CollectionActivity> home, String cardTitle, String urlEnd) {
		card(root(home), cardTitle).performClick();
		assertTrue(cardTitle + " opened", AppHarness.runUntil(() -> webView(root(home), urlEnd) != null, 20000));
		return webView(root(home), urlEnd);
	}

	public static View root(ActivityController<CollectionActivity> home) {
		return home.get().getWindow().getDecorView();
	}

	public static View card(View view, String title) {
		if (view instanceof CardView && AppHarness.visibleTexts(view).contains(title)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = card(((ViewGroup) view).getChildAt(i), title);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static List<DpsSystemWebView> webViews(View view) {
		List<DpsSystemWebView> found = new ArrayList<>();
		collect(view, found);
		return found;
	}

	private static void collect(View view, List<DpsSystemWebView> found) {
		if (view instanceof DpsSystemWebView) {
			found.add((DpsSystemWebView) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	/** The web view whose last loaded URL ends with urlEnd (null: one that has loaded nothing yet). */
	public static DpsSystemWebView webView(View root, String urlEnd) {
		for (DpsSystemWebView view : webViews(root)) {
			String url = shadowOf(view).getLastLoadedUrl();
			if ((urlEnd == null) ? (url == null) : (url != null && url.endsWith(urlEnd))) {
				return view;
			}
		}
		return null;
	}

	/** Calls a method of a JavaScript interface object on another thread, as the WebView's bridge thread does. */
	public static void callBridge(WebView view, String name, String method, Object... args) throws Exception {
		Object bridge = shadowOf(view).getJavascriptInterface(name);
		assertNotNull(name + " registered", bridge);
		Class<?>[] types = new Class<?>[args.length];
		for (int i = 0; i < args.length; i++) {
			types[i] = args[i].getClass();
		}
		Method m = bridge.getClass().getMethod(method, types);
		m.setAccessible(true);
		Exception[] failure = new Exception[1];
		Thread thread = new Thread(() -> {
			try {
				m.invoke(bridge, args);
			} catch (Exception e) {
				failure[0] = e;
			}
		}, "JavaBridge");
		thread.start();
		thread.join(10000);
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	/**
	 * cordova.exec(success, fail, service, action, args) as www/cordova.js sends it, and the script the bridge sends
	 * back for that call: "cordova.callbackFromNative('<id>',success,status,message,keepCallback);".
	 */
	public static String exec(WebView view, String service, String action, String callbackId, String argsJson) throws Exception {
		callBridge(view, "_cordovaNative", "exec", service, action, callbackId, argsJson);
		String prefix = "cordova.callbackFromNative(\"" + callbackId + "\",";
		AppHarness.runUntil(() -> {
			String js = shadowOf(view).getLastEvaluatedJavascript();
			return js != null && js.startsWith(prefix);
		}, 10000);
		String js = shadowOf(view).getLastEvaluatedJavascript();
		assertTrue("answer for " + callbackId + ", last script: " + js, js != null && js.startsWith(prefix));
		return js.substring(prefix.length(), js.length() - 2);
	}
}
