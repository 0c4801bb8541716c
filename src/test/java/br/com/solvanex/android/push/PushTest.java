package br.com.solvanex.android.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push. Registration with the messaging service cannot happen here: the Play services stand-in reports itself
 * missing and hands out no token. What runs is tested: the registration request to the publication's link, the
 * outcome of a registration attempt without a token, and a received message turned into a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private StandInServer _server;
	private Application _app;

	@Before
	public void setUp() throws Exception {
		_server = AppHarness.startServerAndPointAppAtIt();
		_app = RuntimeEnvironment.getApplication();
	}

	@BeforeClass
	public static void forgetEarlierApps() throws Exception {
		StaticState.resetDaos();
	}

	@After
	public void tearDown() throws Exception {
		_server.stop();
		StaticState.resetDaos();
	}

	private static PushService pushService() {
		return MainApplication.getApplication().getApplicationGraph().get(PushService.class);
	}

	/** Turns the build's push setting on, as a build with push would have it. */
	private static void enablePushInSettings() throws IOException {
		BackdoorUtils backdoor = MainApplication.getApplication().getApplicationGraph().get(BackdoorUtils.class);
		try (FileWriter out = new FileWriter(backdoor.getBackdoorFile(), true)) {
			out.write("EnablePush=true\n");
		}
		backdoor.loadBackdoorFile();
	}

	private NotificationManager notifications() {
		return (NotificationManager) _app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static void receive(String message) {
		Intent push = new Intent(GcmListenerService.ACTION_RECEIVE);
		push.putExtra("from", "1234");
		push.putExtra("message", message);
		Robolectric.buildService(DpsGcmListenerService.class, push).create().startCommand(0, 1);
	}

	@Test
	public void receivedMessageShowsANotificationThatOpensTheApp() {
		PreferenceManager.getDefaultSharedPreferences(_app).edit().putBoolean(PreferencesService.PUSH_ENABLED_STATUS, true).commit();
		receive("New issue out");

		Notification notification = shadowOf(notifications()).getNotification(0);
		assertEquals(_app.getString(R.string.homeScreenTitle), shadowOf(notification).getContentTitle().toString());
		assertEquals("New issue out", shadowOf(notification).getContentText().toString());
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(CollectionActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals(DpsGcmListenerService.PUSH, opens.getStringExtra(DpsGcmListenerService.INTENT_SOURCE));
		assertEquals("New issue out", opens.getStringExtra("message"));
	}

	@Test
	public void optedOutUserGetsNoNotification() {
		PreferenceManager.getDefaultSharedPreferences(_app).edit().putBoolean(PreferencesService.PUSH_ENABLED_STATUS, false).commit();
		receive("New issue out");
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
		assertTrue(AppHarness.runUntil(() -> ((Publication) MainApplication.getPublication().getCurrent()).getPushEndpointHref() != null, 30000));
		home.pause().stop().destroy();
		AppHarness.idle();
		assertNull(MainApplication.getCurrentActivity());

		assertTrue(pushService().registerAppWithRps("token-1", "1234"));
		List<Map<String, String>> registrations = _server.getPushRegistrations();
		assertEquals(1, registrations.size());
		assertEquals("token-1", registrations.get(0).get("deviceToken"));
		assertEquals("sample", registrations.get(0).get("x-tenant-id"));
		assertEquals("1234", registrations.get(0).get("androidProjectNumber"));
	}

	/** Opting in with Play services missing starts no registration and leaves the server untouched. */
	@Test
	public void optInWithoutPlayServicesRegistersNothing() throws Exception {
		enablePushInSettings();
		PushService push = pushService();
		push.setUserPushOptIn(true);
		assertTrue(push.isUserOptedIn());
		assertFalse(push.isPlayServicesAvailable());
		assertNull(shadowOf(_app).getNextStartedService());

		// Were it started anyway, the attempt ends without a token: reported as not sent, nothing registered.
		List<Intent> completions = new ArrayList<>();
		LocalBroadcastManager.getInstance(_app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				completions.add(intent);
			}
		}, new IntentFilter("PushRegistrationComplete"));
		RegistrationIntentService service = Robolectric.buildIntentService(RegistrationIntentService.class).create().get();
		service.onHandleIntent(new Intent(_app, RegistrationIntentService.class));
		AppHarness.idle();
		assertEquals(1, completions.size());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(_app).getBoolean("pushTokenSentToServer", true));
		assertNull(push.getGcmToken());
		assertTrue(_server.getPushRegistrations().isEmpty());
	}
}
