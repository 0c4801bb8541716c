package br.com.solvanex.android.collectionview.paywall;

import android.view.View;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.R;
import br.com.solvanex.android.StaticState;
import br.com.solvanex.android.collectionview.CollectionActivity;
import br.com.solvanex.android.entitlement.ArticlePreviewResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

import static br.com.solvanex.android.entitlement.EntitlementTestSupport.PREMIUM;
import static br.com.solvanex.android.entitlement.EntitlementTestSupport.addSettingsOverrides;
import static br.com.solvanex.android.entitlement.EntitlementTestSupport.entitlementService;
import static br.com.solvanex.android.entitlement.EntitlementTestSupport.findShown;
import static br.com.solvanex.android.entitlement.EntitlementTestSupport.launch;
import static br.com.solvanex.android.entitlement.EntitlementTestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The protected article, metered, reached by the app's NAVTO link: its preview is counted instead of the paywall.
 * A class of its own, so that it starts the app in a JVM of its own. Native graphics, so that its page is drawn
 * (the preview counts once the article shows).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeteredPreviewTest {
	private StandInServer _server;

	@Before
	public void setUp() throws Exception {
		StaticState.resetDaos();
	}

	@After
	public void tearDown() throws Exception {
		if (_server != null) {
			_server.stop();
		}
		StaticState.resetDaos();
	}

	@Test
	public void meteringCountsThePreviewOfAMeteredArticle() throws Exception {
		_server = startServer(true, "metering.enabled=true", "metering.threshold=1");
		addSettingsOverrides("MeteringDwell/Phone=1", "MeteringDwell/Tablet=1");
		CollectionActivity activity = launch(PREMIUM).get();
		View root = activity.getWindow().getDecorView();
		assertTrue(AppHarness.runUntil(() -> {
			ArticlePreviewResponse metering = entitlementService().getArticlePreviewResponse();
			return metering.consumedPreviews != null && metering.consumedPreviews.contains("urn:sample:article:premium");
		}, 15000));
		assertEquals(0, entitlementService().getArticlePreviewResponse().remainingPreviews);
		assertNull(findShown(root, PaywallView.class));
		assertEquals(activity.getString(R.string.paywall_metering_toast, activity.getString(R.string.app_name)),
				latestToastText());
	}

	/** The text of the latest toast, plain or styled (a styled toast carries its own text view). */
	private static String latestToastText() {
		android.widget.Toast toast = ShadowToast.getLatestToast();
		if (toast == null || toast.getView() == null) {
			return ShadowToast.getTextOfLatestToast();
		}
		View view = toast.getView();
		while (view instanceof android.view.ViewGroup && !(view instanceof android.widget.TextView)) {
			view = ((android.view.ViewGroup) view).getChildAt(0);
		}
		return view instanceof android.widget.TextView ? ((android.widget.TextView) view).getText().toString() : null;
	}
}
