package br.com.solvanex.android.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.StaticState;
import br.com.solvanex.android.collectionview.CollectionActivity;
import br.com.solvanex.android.model.Publication;
import br.com.solvanex.android.utils.BackdoorUtils;
import br.com.solvanex.android.utils.PreferencesService;

import com.google.android.gms.gcm.GcmListenerService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push: registration from the start with the token the Play services stand-in makes, the registration request to the
 * publication's link, and a received message turned into a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private StandInServer _server;
	/**
	 * The Robolectric application, used here for preferences, strings and the notification
	 * manager.
	 */
	private Application _app;

	@Before
	public void setUp() throws Exception {
		_server = AppHarness.startServerAndPointAppAtIt();
		_app = RuntimeEnvironment.getApplication();
	}

	@BeforeClass
	public static void forgetEarlierApps() throws Exception {
		// Runs before the first setUp, so the first test does not reuse DAOs from an earlier test
		// class.
		StaticState.resetDaos();
	}

	@After
	public void tearDown() throws Exception {
		_server.stop();
		StaticState.resetDaos();
	}

	private static PushService pushService() {
		// Looks up PushService in the application graph on each call rather than keeping it in a
		// field.
		return MainApplication.getApplication().getApplicationGraph().get(PushService.class);
	}

	/** Turns the build's push setting on, as a build with push would have it. */
	private static void enablePushInSettings() throws IOException {
		BackdoorUtils backdoor = MainApplication.getApplication().getApplicationGraph().get(BackdoorUtils.class);
		// The true flag opens the file for appending, so entries already in the backdoor file
		// stay.
		try (FileWriter out = new FileWriter(backdoor.getBackdoorFile(), true)) {
			out.write("EnablePush=true\n");
		}
		// Runs after the writer is closed, so the new line is on disk when the file is read again.
		backdoor.loadBackdoorFile();
	}

	private NotificationManager notifications() {
		return (NotificationManager) _app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static void receive(String message) {
		// The same action and extras a GCM delivery carries: the sender "1234" and the message
		// text.
		Intent push = new Intent(GcmListenerService.ACTION_RECEIVE);
		push.putExtra("from", "1234");
		push.putExtra("message", message);
		// create and startCommand run the listener's handling on the test thread, so the
		// notification exists when this returns.
		Robolectric.buildService(DpsGcmListenerService.class, push).create().startCommand(0, 1);
	}

	@Test
	public void receivedMessageShowsANotificationThatOpensTheApp() {
		// commit writes synchronously, so the opt-in is stored before the message is handled.
		PreferenceManager.getDefaultSharedPreferences(_app).edit().putBoolean(PreferencesService.PUSH_ENABLED_STATUS, true).commit();
		receive("New issue out");

		// The notification is looked up under id 0.
		Notification notification = shadowOf(notifications()).getNotification(0);
		assertEquals(_app.getString(R.string.homeScreenTitle), shadowOf(notification).getContentTitle().toString());
		assertEquals("New issue out", shadowOf(notification).getContentText().toString());
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(CollectionActivity.class.getName(), opens.getComponent().getClassName());
		// The extras mark the launch as coming from push and carry the message text into
		// CollectionActivity.
		assertEquals(DpsGcmListenerService.PUSH, opens.getStringExtra(DpsGcmListenerService.INTENT_SOURCE));
		assertEquals("New issue out", opens.getStringExtra("message"));
	}

	@Test
	public void optedOutUserGetsNoNotification() {
		PreferenceManager.getDefaultSharedPreferences(_app).edit().putBoolean(PreferencesService.PUSH_ENABLED_STATUS, false).commit();
		receive("New issue out");
		// Nothing was posted at all, not even a notification with a different id.
		assertEquals(0, shadowOf(notifications()).size());
	}

	/**
	 * The registration request goes to the publication's registration link with the project as tenant, also when
	 * no activity is in front (a retry on reconnect runs in the background).
	 */
	@Test
	public void registrationReachesThePublicationsRegistrationLink() {
		ActivityController<CollectionActivity> home = AppHarness.launch(CollectionActivity.class,
				new Intent(_app, CollectionActivity.class));
		// The registration link comes with the publication from the server, so the test waits
		// until it is loaded.
		assertTrue(AppHarness.runUntil(() -> ((Publication) MainApplication.getPublication().getCurrent()).getPushEndpointHref() != null, 30000));
		// The home screen is torn down and the looper idled, so the next assertion can confirm
		// that no activity is current.
		home.pause().stop().destroy();
		AppHarness.idle();
		assertNull(MainApplication.getCurrentActivity());

		// True means the server took the registration.
		assertTrue(pushService().registerAppWithRps("token-1", "1234"));
		List<Map<String, String>> registrations = _server.getPushRegistrations();
		assertEquals(1, registrations.size());
		assertEquals("token-1", registrations.get(0).get("deviceToken"));
		assertEquals("sample", registrations.get(0).get("x-tenant-id"));
		assertEquals("1234", registrations.get(0).get("androidProjectNumber"));
	}

	/** Push on and the user opted in (the default): the start registers the device's own token with the server. */
	@Test
	public void optedInDeviceIsRegisteredFromTheStart() throws Exception {
		enablePushInSettings();
		AppHarness.launchHome();
		assertTrue(AppHarness.runUntil(() -> ((Publication) MainApplication.getPublication().getCurrent()).getPushEndpointHref() != null, 30000));
		// The home launch starts RegistrationIntentService; Robolectric only records that start,
		// so handleIntent runs the service's work on the test thread.
		Intent started = shadowOf(_app).getNextStartedService();
		assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();

		List<Map<String, String>> registrations = _server.getPushRegistrations();
		assertEquals(1, registrations.size());
		assertNotNull(pushService().getGcmToken());
		assertEquals(pushService().getGcmToken(), registrations.get(0).get("deviceToken"));
		// After the server accepts the token, a flag in the default preferences records it as
		// sent.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(_app).getBoolean("pushTokenSentToServer", false));
	}

	/** A registration the server never got is not marked sent, so it is tried again later. */
	@Test
	public void unreachedRegistrationIsNotMarkedSent() throws Exception {
		enablePushInSettings();
		AppHarness.launchHome();
		assertTrue(AppHarness.runUntil(() -> ((Publication) MainApplication.getPublication().getCurrent()).getPushEndpointHref() != null, 30000));
		Intent started = shadowOf(_app).getNextStartedService();
		// The server is stopped before the service runs, so its registration request cannot reach
		// the server.
		_server.stop();
		Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();

		// The default is true, so this passes only if the service stored false; a missing flag
		// would fail the test.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(_app).getBoolean("pushTokenSentToServer", true));
	}
}
