package br.com.solvanex.android.extensibility;

import br.com.solvanex.android.collectionview.CollectionActivity;
import br.com.solvanex.android.webview.DpsSystemWebView;
import br.com.solvanex.android.webview.WebContentDriver;
import br.com.solvanex.android.webview.StandInServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

/**
 * What a page gets back for calls the plug-ins cannot answer: every call ends in a failure callback with its
 * status (2 no such plug-in, 3 no such action, 4 arguments not JSON, 5 the plug-in's own error code), so the page's
 * fail callback runs instead of waiting forever.
 */
@RunWith(RobolectricTestRunner.class)
public class CordovaBridgeErrorsTest extends StandInServerTestBase {

	@Test
	public void callsThePluginsCannotAnswerFail() throws Exception {
		ActivityController<CollectionActivity> home = WebContentDriver.launchHome();
		DpsSystemWebView page = WebContentDriver.open(home, "Welcome", "/index.html");

		assertEquals("false,2,null,false", WebContentDriver.exec(page, "CQMCamera", "getInfo", "e1", "[]"));
		assertEquals("false,3,null,false", WebContentDriver.exec(page, "CQMDevice", "getBatteryInfo", "e2", "[]"));
		assertEquals("false,4,null,false", WebContentDriver.exec(page, "CQMDevice", "getDeviceInfo", "e3", "{broken"));

		// getEntity(name, type, checkForUpdates): arguments missing, a type it does not serve, an entity not there.
		assertEquals("false,5,0,false", WebContentDriver.exec(page, "CQMContext", "getEntity", "e4", "[]"));
		assertEquals("false,5,71,false", WebContentDriver.exec(page, "CQMContext", "getEntity", "e5", "[\"grid\",\"layout\",false]"));
		assertEquals("false,5,61,false", WebContentDriver.exec(page, "CQMContext", "getEntity", "e6", "[\"nothere\",\"article\",false]"));
		// The page spells types as the delivery service does: a dynamic banner's type is a known one.
		assertEquals("false,5,61,false", WebContentDriver.exec(page, "CQMContext", "getEntity", "e7", "[\"nothere\",\"dynamicBanner\",false]"));

		// Images of an entity that is not there (width, height, entity id).
		assertEquals("false,5,40,false", WebContentDriver.exec(page, "CQMContext", "getBackgroundImage", "e8", "[100,100,\"urn:sample:view:nothere\"]"));
		assertEquals("false,5,40,false", WebContentDriver.exec(page, "CQMContext", "getSocialSharingImage", "e9", "[100,100,\"urn:sample:view:nothere\"]"));
		home.pause().stop().destroy();
	}
}
