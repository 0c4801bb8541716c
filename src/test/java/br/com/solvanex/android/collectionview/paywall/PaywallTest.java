package br.com.solvanex.android.collectionview.paywall;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.entitlement.EntitlementTestSupport;
import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.StaticState;
import br.com.solvanex.android.collectionview.CollectionActivity;
import br.com.solvanex.android.collectionview.view.CollectionDrawerLayout;
import br.com.solvanex.android.content.ContentTestSupport;

import com.android.vending.billing.InAppBillingService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import stubs.server.StandInServer;

import static br.com.solvanex.android.entitlement.EntitlementTestSupport.PREMIUM;
import static br.com.solvanex.android.entitlement.EntitlementTestSupport.entitlementService;
import static br.com.solvanex.android.entitlement.EntitlementTestSupport.findShown;
import static br.com.solvanex.android.entitlement.EntitlementTestSupport.launch;
import static br.com.solvanex.android.entitlement.EntitlementTestSupport.startServer;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The protected article reached by the app's NAVTO link: the inline paywall and buying from it. */
@RunWith(RobolectricTestRunner.class)
public class PaywallTest {
	/**
	 * Null until a test starts it, so tearDown checks it before stopping.
	 */
	private StandInServer _server;

	@BeforeClass
	public static void resetStatics() throws Exception {
		// Runs once before any test so the class starts with fresh DAOs; tearDown repeats the
		// reset after each test.
		StaticState.resetDaos();
	}

	@After
	public void tearDown() throws Exception {
		EntitlementTestSupport.destroyLaunched();
		// Clears the flag the buying test sets, so a later test does not meet a store that reports
		// purchases as paid.
		InAppBillingService.getInstance().setPaidForTesting(false);
		if (_server != null) {
			_server.stop();
		}
		StaticState.resetDaos();
	}

	private static PaywallView openPremium() {
		View root = launch(PREMIUM).get().getWindow().getDecorView();
		// Waits for an offer item so the returned paywall already holds its offers; the wait's
		// result is not checked, so a timeout shows up in the caller's assertions.
		AppHarness.runUntil(() -> findShown(root, OfferItemView.class) != null, 20000);
		return findShown(root, PaywallView.class);
	}

	@Test
	public void protectedArticleShowsTheInlinePaywallWithItsOffers() throws Exception {
		_server = startServer(false);
		PaywallView paywall = openPremium();
		assertNotNull(paywall);
		List<String> texts = AppHarness.visibleTexts(paywall);
		// The visible texts are the failure message; containsAll passes with extra texts and in
		// any order.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Premium Story", "Sample Desk",
				"Premium story", "Unlocks the premium story", "0.99", "Sign in")));
		// The title shows below the toolbar that overlays the article.
		View toolbar = MainApplication.getCurrentActivity().findViewById(R.id.toolbar);
		int[] title = new int[2];
		paywall.findViewById(R.id.paywall_title).getLocationInWindow(title);
		// getLocationInWindow puts x at index 0 and y at index 1; if the toolbar's bottom is 168,
		// the title's top must be at y 168 or more to sit below it.
		assertTrue(title[1] >= toolbar.getBottom());
	}

	/** A swipe over the paywall moves to the next element, and one from the left edge opens the drawer. */
	@Test
	public void swipesOverThePaywallReachTheContentViewAndTheDrawer() throws Exception {
		_server = startServer(false);
		PaywallView paywall = openPremium();
		CollectionActivity activity = (CollectionActivity) MainApplication.getCurrentActivity();
		CollectionDrawerLayout drawer = findShown(activity.getWindow().getDecorView(), CollectionDrawerLayout.class);
		// The edge swipe starts at x 2 and ends at half the window's width, then draws frames so
		// the drawer settles open.
		ContentTestSupport.edgeSwipe(activity);
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		drawer.closeDrawers();
		// Drawing frames lets the closing drawer settle before the drag starts over the paywall.
		ContentTestSupport.drawFrames(activity);
		// Drags left from the paywall's middle by half its width, for example 540 pixels on a
		// paywall 1080 wide; a negative dx is the leftward swipe.
		ContentTestSupport.drag(activity, paywall, -paywall.getWidth() / 2f, 0);
		// Advances the main looper a second so the page change can run before focus is polled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// Passes once the focused element is anything but "premium"; it does not check which
		// element comes next.
		assertTrue(AppHarness.runUntil(() -> !"premium".equals(activity.getFocusCollectionFragment().getCollectionContext()
				.getCollectionElementInFocus().getContentElement().getName()), 5000));
	}

	@Test
	public void buyingAnswersUnpaidAndTheArticleStaysLocked() throws Exception {
		_server = startServer(false);
		PaywallView paywall = openPremium();
		OfferItemView offer = findShown(paywall, OfferItemView.class);

		// The first purchase goes through the window as a finger would, with the store unpaid, so
		// billing is expected to be unavailable.
		ContentTestSupport.tap(MainApplication.getCurrentActivity(), offer);
		assertTrue(AppHarness.runUntil(() -> alertShown(R.string.alert_billing_unavailable), 10000));
		// The paywall is still shown after each failure, meaning the article stays locked.
		assertTrue(paywall.isShown());

		// Even a store that says paid grants nothing: the server refuses the receipt.
		ShadowAlertDialog.reset();
		// tearDown undoes the forced paid flag; the reset before it drops the first alert, so the
		// next wait sees only the new one.
		InAppBillingService.getInstance().setPaidForTesting(true);
		// The second purchase is started with performClick, without touch dispatch.
		offer.performClick();
		assertTrue(AppHarness.runUntil(() -> alertShown(R.string.alert_invalid_purchase), 10000));
		assertTrue(paywall.isShown());
		// Passes if no entitlement is found or the one found is not an entitlement.
		assertFalse(entitlementService().getExistingEntitlement(Arrays.asList("com.solvanex.sample.premium")) != null
				&& entitlementService().getExistingEntitlement(Arrays.asList("com.solvanex.sample.premium")).isEntitlement());
	}

	private static boolean alertShown(int message) {
		// Only the latest alert counts, and only while it is showing; its message is compared with
		// the resolved string resource.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing()
				&& shadowOf(dialog).getMessage().toString().equals(dialog.getContext().getString(message));
	}
}
