package br.com.solvanex.android.entitlement;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.R;
import br.com.solvanex.android.StaticState;
import br.com.solvanex.android.collectionview.CollectionActivity;
import br.com.solvanex.android.collectionview.paywall.PaywallView;
import br.com.solvanex.android.content.AssetView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import stubs.server.StandInServer;

import static br.com.solvanex.android.entitlement.EntitlementTestSupport.PREMIUM;
import static br.com.solvanex.android.entitlement.EntitlementTestSupport.entitlementService;
import static br.com.solvanex.android.entitlement.EntitlementTestSupport.findShown;
import static br.com.solvanex.android.entitlement.EntitlementTestSupport.launch;
import static br.com.solvanex.android.entitlement.EntitlementTestSupport.startServer;
import static br.com.solvanex.android.entitlement.EntitlementTestSupport.submitNativeForm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Who may read the protected article: a user the server entitles (signing in from the paywall), a signed-in user
 * without the entitlement, and an entitlement that an unreachable server cannot take away.
 */
@RunWith(RobolectricTestRunner.class)
public class EntitlementRulesTest {
	/**
	 * The product id that the server's entitlements line grants; entitled() looks up the cached
	 * entitlement for this list.
	 */
	private static final List<String> PREMIUM_PRODUCT = Arrays.asList("com.solvanex.sample.premium");
	private StandInServer _server;

	/**
	 * Resets before the first test too, so it starts from the same DAO state as the later tests.
	 */
	@BeforeClass
	public static void resetStatics() throws Exception {
		StaticState.resetDaos();
	}

	@After
	public void tearDown() throws Exception {
		EntitlementTestSupport.destroyLaunched();
		if (_server != null) {
			_server.stop();
		}
		StaticState.resetDaos();
	}

	/** Opens the protected article, waits for its paywall and signs in with the paywall's sign-in button. */
	private static PaywallView signInFromThePaywall(CollectionActivity activity, String user, String password) {
		View root = activity.getWindow().getDecorView();
		// The paywall and its sign-in button appear asynchronously after launch, hence the 20 s
		// poll.
		assertTrue(AppHarness.runUntil(() -> signIn(root) != null, 20000));
		// The paywall is taken before sign-in so callers can keep watching this same view after it
		// hides.
		PaywallView paywall = findShown(root, PaywallView.class);
		signIn(root).performClick();
		AppHarness.idle();
		submitNativeForm(activity, user, password);
		// Only the sign-in is asserted here; each test checks entitlement itself.
		assertTrue(entitlementService().isAuthenticated());
		return paywall;
	}

	/**
	 * Returns null unless a shown paywall holds a sign-in button that is itself shown; the polling
	 * wait keys on that null.
	 */
	private static View signIn(View root) {
		PaywallView paywall = findShown(root, PaywallView.class);
		View button = paywall == null ? null : paywall.findViewById(R.id.paywall_sign_in);
		return button != null && button.isShown() ? button : null;
	}

	/**
	 * A missing entitlement counts as not entitled, as does one that does not grant access.
	 */
	private static boolean entitled() {
		Entitlement entitlement = entitlementService().getExistingEntitlement(PREMIUM_PRODUCT);
		return entitlement != null && entitlement.isEntitlement();
	}

	@Test
	public void entitledUserSigningInFromThePaywallUnlocksTheArticle() throws Exception {
		// The extra data line grants the premium product to the user who signs in below.
		_server = startServer(false, "entitlements.reader@example.com=com.solvanex.sample.premium");
		CollectionActivity activity = launch(PREMIUM).get();
		PaywallView paywall = signInFromThePaywall(activity, "reader@example.com", "reader");
		assertTrue(AppHarness.runUntil(() -> !paywall.isShown(), 10000));
		assertTrue(entitled());
		// The asset view is searched within the paywall's parent, so it belongs to the same
		// article.
		ViewGroup article = (ViewGroup) paywall.getParent();
		assertTrue(AppHarness.runUntil(() -> findShown(article, AssetView.class) != null, 15000));
	}

	@Test
	public void signedInUserWithoutTheEntitlementStaysLocked() throws Exception {
		// No entitlements line, so the user can sign in but holds nothing.
		_server = startServer(false);
		CollectionActivity activity = launch(PREMIUM).get();
		PaywallView paywall = signInFromThePaywall(activity, "reader@example.com", "reader");
		// This wait lets the refresh store an entitlement object. Its result is not asserted,
		// because the next check passes whether the entitlement is absent or simply not granting.
		AppHarness.runUntil(() -> entitlementService().getExistingEntitlement(PREMIUM_PRODUCT) != null, 10000);
		assertFalse(entitled());
		assertTrue(paywall.isShown());
		// Signed in, the paywall offers no sign-in any more.
		assertFalse(paywall.findViewById(R.id.paywall_sign_in).isShown());
	}

	@Test
	public void offlineAFailedRefreshKeepsTheEntitlementAndTheArticleOpen() throws Exception {
		_server = startServer(false, "entitlements.reader@example.com=com.solvanex.sample.premium");
		CollectionActivity activity = launch(PREMIUM).get();
		PaywallView paywall = signInFromThePaywall(activity, "reader@example.com", "reader");
		ViewGroup article = (ViewGroup) paywall.getParent();
		assertTrue(AppHarness.runUntil(() -> findShown(article, AssetView.class) != null, 15000));

		// Stopping the server and clearing the active network means the refresh can only fail.
		_server.stop();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		try {
			entitlementService().refreshEntitlements(PREMIUM_PRODUCT);
			fail("The refresh cannot reach the server");
		} catch (IOException expected) {
			// Offline.
		}
		// After the failed refresh the cached entitlement still grants access. Once the loopers
		// idle, the paywall stays hidden and the asset view remains.
		assertTrue(entitled());
		AppHarness.idle();
		assertFalse(paywall.isShown());
		assertNotNull(findShown(article, AssetView.class));
	}
}
