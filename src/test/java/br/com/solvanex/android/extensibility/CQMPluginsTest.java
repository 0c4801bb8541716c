package br.com.solvanex.android.extensibility;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.auth.AuthenticationModel;
import br.com.solvanex.android.collectionview.CollectionActivity;
import br.com.solvanex.android.webview.DpsSystemWebView;
import br.com.solvanex.android.webview.WebContentDriver;
import br.com.solvanex.android.webview.StandInServerTestBase;

import org.json.JSONObject;

import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The page of the trusted HTML article "welcome" calls each plug-in through cordova.exec; each answers from the
 * app's state (the article in view, its collection, the signed-out user and then their sign-in, the collection's
 * offers, the app, the device).
 */
@RunWith(RobolectricTestRunner.class)
public class CQMPluginsTest extends StandInServerTestBase {

	/** The result of an answered call: "success,status,message,keepCallback" with status 1 (OK). */
	private static JSONObject ok(String answer) throws Exception {
		assertTrue(answer, answer.startsWith("true,1,") && answer.endsWith(",false"));
		return new JSONObject(answer.substring("true,1,".length(), answer.length() - ",false".length()));
	}

	/** What the app's sign-in form does with the credentials: the activity's authentication model signs in. */
	private static void signIn(CollectionActivity activity, String user, String password) throws Exception {
		Field model = CollectionActivity.class.getDeclaredField("_authenticationModel");
		model.setAccessible(true);
		((AuthenticationModel) model.get(activity)).signIn(user, password);
	}

	@Test
	public void pluginsAnswerThePageFromTheAppsState() throws Exception {
		ActivityController<CollectionActivity> home = WebContentDriver.launchHome();
		DpsSystemWebView page = WebContentDriver.open(home, "Welcome", "/index.html");

		JSONObject context = ok(WebContentDriver.exec(page, "CQMContext", "getInfo", "CQMContext1", "[]"));
		assertEquals("article", context.getString("type"));
		assertEquals("welcome", context.getJSONObject("entity").getJSONObject("metadata").getString("entityName"));
		assertEquals("home", context.getJSONObject("collection").getJSONObject("metadata").getString("entityName"));
		assertEquals("gallery", context.getJSONObject("nextEntity").getJSONObject("metadata").getString("entityName"));

		// An article's social sharing image, as any entity has one (width, height, entity id).
		String image = WebContentDriver.exec(page, "CQMContext", "getSocialSharingImage", "CQMContext8", "[100,100,\"urn:sample:article:welcome\"]");
		assertTrue(image, image.startsWith("true,1,\"file:"));

		JSONObject entity = ok(WebContentDriver.exec(page, "CQMContext", "getEntity", "CQMContext2", "[\"report\",\"article\",false]"));
		assertEquals("Annual Report", entity.getJSONObject("metadata").getString("title"));

		assertFalse(ok(WebContentDriver.exec(page, "CQMUser", "getUserInfo", "CQMUser3", "[]")).getBoolean("isAuthenticated"));

		String offers = WebContentDriver.exec(page, "CQMEntitlement", "getOffers", "CQMEntitlement4", "[\"home\"]");
		assertEquals("true,1,[],false", offers);

		JSONObject app = ok(WebContentDriver.exec(page, "CQMApplication", "getApplicationInfo", "CQMApplication5", "[]"));
		assertEquals(MainApplication.getAppContext().getPackageName(), app.getString("id"));
		assertEquals(MainApplication.getViewerVersion(), app.getString("runtimeVersion"));

		JSONObject device = ok(WebContentDriver.exec(page, "CQMDevice", "getDeviceInfo", "CQMDevice6", "[]"));
		assertEquals(MainApplication.isTablet() ? "Tablet" : "Phone", device.getString("class"));

		// A page watching the user hears of a sign-in, with a boolean it can test, and the callback stays open.
		WebContentDriver.callBridge(page, "_cordovaNative", "exec", "CQMUser", "watchUserInfo", "CQMUser7", "[]");
		signIn(home.get(), "reader@example.com", "reader");
		String prefix = "cordova.callbackFromNative(\"CQMUser7\",true,1,";
		assertTrue(AppHarness.runUntil(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).startsWith(prefix), 15000));
		String update = shadowOf(page).getLastEvaluatedJavascript();
		assertTrue(update, update.endsWith(",true);"));
		JSONObject user = new JSONObject(update.substring(prefix.length(), update.length() - ",true);".length()));
		assertEquals(Boolean.TRUE, user.get("isAuthenticated"));
		home.pause().stop().destroy();
	}
}
