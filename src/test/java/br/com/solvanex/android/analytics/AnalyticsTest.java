/*
 * Checks that the app reports its startup, lifecycle, install referrer and background events to
 * the analytics SDK, which keeps a list of what it received, and that declining the opt-in prompt
 * stops further events. Each test starts the StandInServer through AppHarness and clears the
 * recorded events before launching CollectionActivity. Teardown stops the server, resets the
 * static DAOs and sets the privacy status back to unknown. Events are looked up by kind and name,
 * and runUntil polls for the ones that arrive asynchronously.
 */
package br.com.solvanex.android.analytics;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.StaticState;
import br.com.solvanex.android.collectionview.CollectionActivity;
import br.com.solvanex.android.utils.BackdoorUtils;
import br.com.solvanex.android.utils.PreferencesService;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.adobe.mobile.MobilePrivacyStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileWriter;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The app's analytics events and the install referrer reach the analytics SDK (its stand-in records them). */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	private StandInServer _server;
	private Application _app;

	@BeforeClass
	public static void forgetEarlierApps() throws Exception {
		StaticState.resetDaos();
		Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_UNKNOWN);
	}

	@Before
	public void setUp() throws Exception {
		_server = AppHarness.startServerAndPointAppAtIt();
		_app = RuntimeEnvironment.getApplication();
		// Cleared per test so that events left by an earlier test cannot satisfy a lookup.
		Analytics.clearRecordedEvents();
	}

	@After
	public void tearDown() throws Exception {
		_server.stop();
		StaticState.resetDaos();
		// The SDK keeps its privacy status across launches; the next test's app starts as a fresh install.
		Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_UNKNOWN);
	}

	private static Analytics.RecordedEvent recorded(String kind, String name) {
		for (Analytics.RecordedEvent event : Analytics.getRecordedEvents()) {
			// String.valueOf turns a null name into "null", so unnamed events are compared without
			// a NullPointerException.
			if (event.kind.equals(kind) && String.valueOf(event.name).equals(name)) {
				return event;
			}
		}
		// Null means no match; the tests assert on it or poll it through runUntil.
		return null;
	}

	private ActivityController<CollectionActivity> launchApp() {
		return AppHarness.launch(CollectionActivity.class, new Intent(_app, CollectionActivity.class));
	}

	@Test
	public void appStartAndInstallReferrerReachAnalytics() {
		ActivityController<CollectionActivity> home = launchApp();
		// AppStartup arrives asynchronously, so the test polls for up to five seconds instead of
		// idling once.
		assertTrue(AppHarness.runUntil(() -> recorded("action", "AppStartup") != null, 5000));
		Analytics.RecordedEvent startup = recorded("action", "AppStartup");
		assertEquals("sample", startup.data.get("dps.app.pubId"));
		assertNotNull(startup.data.get("dps.app.visitorId"));
		assertNotNull(recorded("lifecycle.resume", "CollectionActivity"));

		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(_app.getPackageName());
		referrer.putExtra("referrer", "utm_source=newsletter");
		// The check after a single idle relies on the receiver recording the referrer during the
		// main looper's queued work.
		_app.sendBroadcast(referrer);
		AppHarness.idle();
		// On failure, the message lists every recorded event.
		assertNotNull(Analytics.getRecordedEvents().toString(), recorded("referrer", "utm_source=newsletter"));

		home.pause().stop();
		assertTrue(AppHarness.runUntil(() -> recorded("action", "AppSentToBackground") != null, 5000));
		home.destroy();
	}

	/** A user who answers "do not allow" to the opt-in prompt is tracked no more. */
	@Test
	public void declinedTrackingStopsEvents() throws Exception {
		BackdoorUtils backdoor = MainApplication.getApplication().getApplicationGraph().get(BackdoorUtils.class);
		// Appending (the second argument is true) keeps the server overrides written in setUp;
		// loadBackdoorFile must re-read the file before the launch so the flag takes effect.
		try (FileWriter out = new FileWriter(backdoor.getBackdoorFile(), true)) {
			out.write("Analytics/ShowOptInDialog=true\n");
		}
		backdoor.loadBackdoorFile();
		ActivityController<CollectionActivity> home = launchApp();
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull("opt-in prompt shown", prompt);
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHarness.idle();
		assertEquals(Boolean.FALSE, MainApplication.getApplication().getApplicationGraph().get(PreferencesService.class)
				.getBoolean(PreferencesService.ANALYTICS_USAGE_TRACKING_STATUS));
		// The opt-out reaches the SDK asynchronously, so the test polls instead of asserting at
		// once.
		assertTrue(AppHarness.runUntil(() -> Config.getPrivacyStatus() == MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT, 5000));

		home.pause().stop().destroy();
		// The condition never holds, so this only gives the looper and executors 300 ms to record
		// any late background event before the check below.
		AppHarness.runUntil(() -> false, 300);
		assertFalse(Analytics.getRecordedEvents().toString(), recorded("action", "AppSentToBackground") != null);
	}
}
