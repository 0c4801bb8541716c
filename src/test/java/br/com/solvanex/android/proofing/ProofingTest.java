package br.com.solvanex.android.proofing;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.widget.Switch;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.preflightview.PreflightDrawerActivity;

import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNsdManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Proofing: the preview drawer's switch starts a service that answers the desktop tool over a local socket. */
@RunWith(RobolectricTestRunner.class)
public class ProofingTest {

	private StandInServer _server;
	private ActivityController<PreflightDrawerActivity> _drawer;
	/**
	 * The service under test; later commands reach it through withIntent, each with its own start
	 * id (1, 2, 99).
	 */
	private ServiceController<ProofingService> _service;

	@Before
	public void setUp() throws Exception {
		_server = AppHarness.startServerAndPointAppAtIt();
		AdobeAuthManager.sharedAuthManager().setSignedInAccountForTesting(
				new AdobeAuthUserProfile("editor@example.com", "Editor"), "token-1");
		_drawer = AppHarness.launch(PreflightDrawerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PreflightDrawerActivity.class));
		((Switch) _drawer.get().findViewById(R.id.preflight_drawer_proofing)).setChecked(true);
		// Turning on the switch only asks the platform to start the service; Robolectric records
		// the intent without running it, so the test builds the service from that intent itself.
		Intent enable = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ProofingService.class.getName(), enable.getComponent().getClassName());
		_service = Robolectric.buildService(ProofingService.class, enable).create().startCommand(0, 1);
	}

	@After
	public void tearDown() {
		// Proofing off, so no listener outlives the test.
		_service.withIntent(new Intent("dps.action.DISABLE_PROOFING")).startCommand(0, 99).destroy();
		// Runs after proofing is turned off, so the service never runs without a signed-in account
		// during teardown.
		AdobeAuthManager.sharedAuthManager().setSignedInAccountForTesting(null, null);
		_server.stop();
	}

	/** The port the service announces over mDNS. */
	private int announcedPort() {
		// Both the name and the type must match the ones the service registered with, or
		// getRegistrationListener returns null.
		NsdServiceInfo key = new NsdServiceInfo();
		key.setServiceName("DPS Preflight");
		key.setServiceType("_http._tcp.");
		ShadowNsdManager nsd = shadowOf((NsdManager) RuntimeEnvironment.getApplication().getSystemService(Context.NSD_SERVICE));
		NsdManager.RegistrationListener listener = nsd.getRegistrationListener(key);
		assertNotNull("proofing service announced", listener);
		return nsd.getRegisteredServiceInfo(listener).getPort();
	}

	private static String deviceName() {
		// The expected reply to getDeviceName comes from the same DeviceUtils that the app uses.
		return MainApplication.getApplication().getApplicationGraph().get(DeviceUtils.class).getDeviceReadableName();
	}

	/**
	 * Each command is written before its reply is read, and all of them share one connection; an
	 * answer is null if the server closes the connection before replying.
	 */
	private static String[] ask(int port, String... commands) throws IOException {
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
			// A read waits at most 5 seconds, so a service that stays silent fails the test with
			// SocketTimeoutException, which is an IOException, instead of blocking it.
			socket.setSoTimeout(5000);
			// With autoflush on, println sends each command at once; otherwise readLine would wait
			// for a reply to a command still sitting in the buffer.
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			String[] answers = new String[commands.length];
			for (int i = 0; i < commands.length; i++) {
				out.println(commands[i]);
				answers[i] = in.readLine();
			}
			return answers;
		}
	}

	@Test
	public void enabledProofingAnswersOverTheSocketUntilTurnedOff() throws Exception {
		// The service runs in the foreground, and tapping its notification opens ProofingActivity.
		Notification notification = shadowOf(_service.get()).getLastForegroundNotification();
		assertEquals(_service.get().getString(R.string.proofing_notification_title),
				shadowOf(notification).getContentTitle().toString());
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ProofingActivity.class.getName(), opens.getComponent().getClassName());

		int port = announcedPort();
		// Two commands on one connection show that the listener answers more than once per
		// connection.
		String[] answers = ask(port, "getAccount", "getDeviceName");
		assertEquals("editor@example.com", answers[0]);
		assertEquals(deviceName(), answers[1]);

		// Turned off from the activity the notification opens.
		ActivityController<ProofingActivity> proofing = AppHarness.launch(ProofingActivity.class, opens);
		// The button starts the service with the disable intent, and Robolectric only records that
		// intent, so the next lines deliver it by hand.
		proofing.get().findViewById(R.id.proofing_disable).performClick();
		Intent disable = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		_service.withIntent(disable).startCommand(0, 2);
		assertTrue(shadowOf(_service.get()).isStoppedBySelf());
		_service.destroy();
		// runUntil retries for up to 2 seconds, so the listener may close shortly after destroy
		// returns; an answer keeps the loop going and a refused connection ends it.
		assertTrue("proofing socket still answers after proofing was turned off", AppHarness.runUntil(() -> {
			try {
				ask(port, "getDeviceName");
				return false;
			} catch (IOException refused) {
				return true;
			}
		}, 2000));
	}

	/** Signed out while proofing is on: the account question gets an empty answer and the listener keeps serving. */
	@Test
	public void signedOutAccountGetsAnEmptyAnswer() throws Exception {
		int port = announcedPort();
		// Signs out while the service is still running.
		AdobeAuthManager.sharedAuthManager().logout();
		// The reply is an empty line, not a closed connection, which would give null here.
		assertEquals("", ask(port, "getAccount")[0]);
		assertEquals(deviceName(), ask(port, "getDeviceName")[0]);
	}
}
