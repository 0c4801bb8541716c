/*
 * Drives sign-in and sign-out through the real CollectionActivity against a StandInServer playing
 * the entitlement service. Each test starts the server, launches home, opens the drawer's sign-in
 * item and checks the session with entitlementService(). tearDown destroys the launched activity,
 * stops the server and resets the DAOs, so no session or stored rows carry into the next test. The
 * web test acts as the browser engine itself: it loads the page and posts the form over HTTP, then
 * hands the redirect back to the WebView's client.
 */
package br.com.solvanex.android.auth;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.entitlement.EntitlementTestSupport;
import br.com.solvanex.android.R;
import br.com.solvanex.android.StaticState;
import br.com.solvanex.android.collectionview.CollectionActivity;
import br.com.solvanex.android.entitlement.EntitlementService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stubs.server.StandInServer;

import static br.com.solvanex.android.entitlement.EntitlementTestSupport.entitlementService;
import static br.com.solvanex.android.entitlement.EntitlementTestSupport.fragment;
import static br.com.solvanex.android.entitlement.EntitlementTestSupport.launch;
import static br.com.solvanex.android.entitlement.EntitlementTestSupport.startServer;
import static br.com.solvanex.android.entitlement.EntitlementTestSupport.submitNativeForm;
import static br.com.solvanex.android.entitlement.EntitlementTestSupport.waitForDrawerItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in and sign-out from the drawer's sign-in item: the native form, the web sign-in page, sign out. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	/**
	 * Set by each test and stopped in tearDown; stays null if a test fails before starting it.
	 */
	private StandInServer _server;

	@BeforeClass
	public static void resetStatics() throws Exception {
		// Clears the DAOs before the first test as well, in case an earlier test class left data
		// behind.
		StaticState.resetDaos();
	}

	@After
	public void tearDown() throws Exception {
		// Activities go first, before the server they talk to is stopped.
		EntitlementTestSupport.destroyLaunched();
		if (_server != null) {
			_server.stop();
		}
		StaticState.resetDaos();
	}

	@Test
	public void nativeFormRefusesAWrongPasswordAndSignsInWithTheRightOne() throws Exception {
		// The same helper takes extra options: the web test passes "authentication=web" to get the
		// web sign-in page instead of the native form.
		_server = startServer(false);
		ActivityController<CollectionActivity> home = launch(null);
		CollectionActivity activity = home.get();
		waitForDrawerItem(activity, "Sign in").performClick();
		AppHarness.idle();
		assertNotNull(fragment(activity, "NativeAuthenticationFragment"));

		submitNativeForm(activity, "reader@example.com", "wrong");
		EditText password = (EditText) fragment(activity, "NativeAuthenticationFragment").getView().findViewById(R.id.auth_password);
		// A wrong password leaves the form open and shows the not-temporary failure text as the
		// password field's error, compared as a string since getError returns a CharSequence.
		assertEquals(activity.getString(R.string.authenticationFailedNotTemporary), String.valueOf(password.getError()));
		assertFalse(entitlementService().isAuthenticated());

		submitNativeForm(activity, "reader@example.com", "reader");
		assertNull(fragment(activity, "NativeAuthenticationFragment"));
		assertTrue(entitlementService().isAuthenticated());
		assertNotNull(waitForDrawerItem(activity, "Sign out"));
	}

	@Test
	public void webSignInEndsAtTheAppsRedirectAndSignsIn() throws Exception {
		_server = startServer(false, "authentication=web");
		ActivityController<CollectionActivity> home = launch(null);
		CollectionActivity activity = home.get();
		waitForDrawerItem(activity, "Sign in").performClick();
		AppHarness.idle();
		WebViewAuthenticationFragment page = (WebViewAuthenticationFragment) fragment(activity, "WebViewAuthenticationFragment");
		assertNotNull(page);
		WebView webView = (WebView) page.getView().findViewById(R.id.authentication_view);
		// Robolectric's WebView loads nothing; its shadow only records the URL, which must point
		// at the server's /webauth page.
		String url = shadowOf(webView).getLastLoadedUrl();
		assertTrue(url, url.startsWith(_server.getEntitlementServiceUrl() + "/webauth?"));

		// The test is the browser engine here: it shows the page, posts the form and hands the redirect to the app.
		assertEquals(200, request(url, null, null).getResponseCode());
		android.net.Uri page1 = android.net.Uri.parse(url);
		// The form posts back the uuid and redirectUrl query parameters the app put in the page
		// URL, URL-encoded, with the credentials.
		String form = "uuid=" + enc(page1.getQueryParameter("uuid")) + "&redirectUrl=" + enc(page1.getQueryParameter("redirectUrl"))
				+ "&emailAddress=" + enc("reader@example.com") + "&password=reader";
		HttpURLConnection post = request(_server.getEntitlementServiceUrl() + "/webauth", form, null);
		// request() turns off redirect following, so the 302 and its Location header stay visible.
		assertEquals(302, post.getResponseCode());
		String redirect = post.getHeaderField("Location");
		assertTrue(redirect, redirect.startsWith("aemm://auth?requestId="));
		// Handing the custom-scheme redirect to the WebView's client stands in for the engine
		// following it; the app finishes sign-in from it asynchronously.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);

		// Polled for up to 10000 ms because sign-in completes off the calling thread.
		assertTrue(AppHarness.runUntil(() -> entitlementService().isAuthenticated(), 10000));
		assertNull(fragment(activity, "WebViewAuthenticationFragment"));
		assertNotNull(waitForDrawerItem(activity, "Sign out"));
	}

	@Test
	public void signOutFromTheDrawerEndsTheSessionAndRestartsAtTheTopLevelContent() throws Exception {
		_server = startServer(false);
		ActivityController<CollectionActivity> home = launch(null);
		CollectionActivity activity = home.get();
		waitForDrawerItem(activity, "Sign in").performClick();
		AppHarness.idle();
		submitNativeForm(activity, "reader@example.com", "reader");
		// The token is kept so the server can be asked about it after sign-out.
		String token = entitlementService().getAssociatedToken();
		assertNotNull(token);

		waitForDrawerItem(activity, "Sign out").performClick();
		// Waits for both the sign-out and the restart of the activity, since they may land in
		// either order.
		assertTrue(AppHarness.runUntil(() -> !entitlementService().isAuthenticated()
				&& shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
		Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(restart);
		assertEquals(CollectionActivity.class.getName(), restart.getComponent().getClassName());
		// The restart intent carries a load_at extra naming where the new activity opens.
		assertNotNull(restart.getSerializableExtra("load_at"));
		// The server no longer knows the token.
		HttpURLConnection refresh = request(_server.getEntitlementServiceUrl() + "/refreshToken", "", token);
		// A 401 from refreshToken with the old token shows sign-out also ended the session on the
		// server.
		assertEquals(401, refresh.getResponseCode());
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/**
	 * Sends a POST when form is given, otherwise a GET, with the token in the x-dps-auth-token
	 * header when present. Redirects are not followed.
	 */
	private HttpURLConnection request(String url, String form, String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		if (token != null) {
			c.setRequestProperty("x-dps-auth-token", token);
		}
		if (form != null) {
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		// Reading the response code forces the request to be sent; the caller then reads the
		// status and headers from the returned connection.
		c.getResponseCode();
		return c;
	}
}
