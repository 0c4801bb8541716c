/*
 * An Android service that shows a foreground notification while it exists and, on request,
 * advertises a socket listener over DNS-SD so clients on the local network can query account and
 * device name. Callers use the static enableProofing and disableProofing, which track interest in
 * a weakly keyed set and send action intents that onStartCommand dispatches. Starting opens a
 * server socket on a free port, runs an MDnsSocketListenerRunnable for it on the background
 * executor and registers the port. Stopping unregisters and closes the socket, which ends the
 * listener.
 */
package br.com.solvanex.android.proofing;

import static br.com.solvanex.android.debug.log.DpsLogCategory.PROOFING;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.inject.Inject;

public class ProofingService extends Service {

	static final String PACKAGE_NAME = MainApplication.getAppContext().getPackageName();
	static final String CANONICAL_CLASS_NAME = ProofingService.class.getCanonicalName();

	/**
	 * Weak keys let a caller that is garbage-collected leave the set on its own; every access
	 * synchronizes on the set itself.
	 */
	private static final Set<Object> _enableProofingCallers = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());

	@Inject
	DeviceUtils _deviceUtils;

	@Inject
	BackgroundExecutor _executor;

	@Inject
	static ProofingUtils _proofingUtils;

	private NotificationCompat.Builder _notificationBuilder = null;
	private final String _deviceName;

	/**
	 * Non-null exactly while a registration is active; start uses it to refuse a second start, and
	 * stop uses it to skip when nothing runs.
	 */
	private NsdManager.RegistrationListener _registrationListener = null;
	/** The socket the listener serves; closing it ends the listener. */
	private ServerSocket _socket = null;

	/**
	 * Turns proofing on for a caller (e.g. the preview drawer's switch). The service runs while at least one
	 * caller that is still alive wants it.
	 */
	public static void enableProofing(final Context context, final Object caller) {
		synchronized (_enableProofingCallers) {
			_enableProofingCallers.add(caller);
		}
		context.startService(new Intent("dps.action.ENABLE_PROOFING").setClassName(PACKAGE_NAME, CANONICAL_CLASS_NAME));
	}

	/**
	 * Withdraws a caller's wish for proofing; a null caller withdraws every wish. Proofing stops once none is left.
	 */
	public static void disableProofing(final Context context, final Object caller) {
		synchronized (_enableProofingCallers) {
			if (caller == null) {
				_enableProofingCallers.clear();
			} else {
				_enableProofingCallers.remove(caller);
			}
			// Only the removal that empties the set sends DISABLE. Example: A and B have enabled,
			// A disables and nothing is sent; then B disables, the set is empty, and DISABLE goes
			// out.
			if (!_enableProofingCallers.isEmpty()) {
				return;
			}
		}
		context.startService(new Intent("dps.action.DISABLE_PROOFING").setClassName(PACKAGE_NAME, CANONICAL_CLASS_NAME));
	}

	public ProofingService() {
		// Injection must come first because the next line reads _deviceUtils, which stays null
		// until the graph fills it.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_deviceName = _deviceUtils.getDeviceReadableName();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		DpsLog.i(PROOFING, "Proofing service %d created.", hashCode());

		_notificationBuilder = _proofingUtils.createNotificationBuilder(this);

		// Set layout components
		_notificationBuilder.setOngoing(true);
		_notificationBuilder.setContentTitle(getResources().getString(R.string.proofing_notification_title));
		_notificationBuilder.setContentText(getResources().getString(R.string.proofing_notification_subtext));
		_notificationBuilder.setSmallIcon(R.drawable.ic_launcher);

		// Set click event for notification
		_notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
		final Intent notificationIntent = new Intent();
		notificationIntent.setClassName(PACKAGE_NAME, ProofingActivity.class.getCanonicalName());
		_notificationBuilder.setContentIntent(
				PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0));

		// The progress actions in onStartCommand notify with this same id, so they replace this
		// notification rather than add a second one.
		startForeground(40083, _notificationBuilder.build());
	}

	private void startMDnsService() {
		if (_registrationListener != null) {
			DpsLog.w(PROOFING, "Tried starting mDNS service before stopping previous service.");
			return;
		}

		try {
			// Port 0 lets the system pick a free port, which is read back and advertised; _socket
			// keeps the socket so stopMDnsService can close it.
			final ServerSocket socket = _socket = new ServerSocket(0);
			final int localPort = socket.getLocalPort();
			final Runnable runnable = _proofingUtils.createMDnsSocketListenerRunnable(socket, _deviceName);
			_executor.execute(runnable);
			// Registration comes last, once the listener runs; if the socket cannot be opened,
			// _registrationListener stays null and a later ENABLE can retry.
			_registrationListener = startMDnsService(localPort);
		} catch (final IOException ex) {
			DpsLog.e(PROOFING, ex, "Failed to start mDNS service");
		}
	}

	private NsdManager.RegistrationListener startMDnsService(final int localPort) {
		final NsdServiceInfo serviceInfo = new NsdServiceInfo();
		serviceInfo.setServiceName("DPS Preflight");
		serviceInfo.setServiceType("_http._tcp.");
		serviceInfo.setPort(localPort);

		final NsdManager.RegistrationListener registrationListener = new NsdManager.RegistrationListener() {

			@Override
			public void onRegistrationFailed(final NsdServiceInfo info, final int errorCode) {
				DpsLog.e(PROOFING, "Registration Failed: %d", errorCode);
			}

			@Override
			public void onUnregistrationFailed(final NsdServiceInfo info, final int errorCode) {
				DpsLog.e(PROOFING, "Un-Registration Failed: %d", errorCode);
			}

			@Override
			public void onServiceRegistered(final NsdServiceInfo info) {
				DpsLog.i(PROOFING, "Registration Succeeded!");
			}

			@Override
			public void onServiceUnregistered(final NsdServiceInfo info) {
				DpsLog.i(PROOFING, "Un-Registration Succeeded!");
			}
		};
		// Registration is asynchronous and its callbacks only log; the returned listener is the
		// handle that unregisterService needs.
		_proofingUtils.getNsdManager(this).registerService(serviceInfo,
				NsdManager.PROTOCOL_DNS_SD, registrationListener);
		return registrationListener;
	}

	private void stopMDnsService() {
		if (_registrationListener == null) {
			DpsLog.w(PROOFING, "Stopping mDNS service when a service was not started.");
			return;
		}

		final NsdManager nsdManager = _proofingUtils.getNsdManager(this);
		nsdManager.unregisterService(_registrationListener);
		_registrationListener = null;
		try {
			// Closing the server socket makes the listener's blocked accept throw, so its run loop
			// exits.
			_socket.close();
		} catch (final IOException ex) {
			DpsLog.e(PROOFING, ex, "Failed to close the proofing socket");
		}
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent startService, final int flags, final int startId) {
		final String action = startService.getAction();
		DpsLog.d(PROOFING, "Proofing service %d received action %s", hashCode(), action);

		if ("dps.action.ENABLE_PROOFING".equals(action)) {
			startMDnsService();
		} else if ("dps.action.DISABLE_PROOFING".equals(action)) {
			stopMDnsService();
			stopSelf();
		} else if ("dps.action.ENABLE_PROOFING_PROGRESS".equals(action)) {
			// Max and progress of 0 with indeterminate true show a spinning bar; the DISABLE
			// branch passes false, which removes it.
			_notificationBuilder.setProgress(0, 0, true);
			final NotificationManager notificationManager = _proofingUtils.getNotificationManager(this);
			notificationManager.notify(40083, _notificationBuilder.build());
		} else if ("dps.action.DISABLE_PROOFING_PROGRESS".equals(action)) {
			_notificationBuilder.setProgress(0, 0, false);
			final NotificationManager notificationManager = _proofingUtils.getNotificationManager(this);
			notificationManager.notify(40083, _notificationBuilder.build());
		} else {
			DpsLog.e(PROOFING, "Unhandled intent action: %s", action);
		}
		// The system does not recreate the service after the process is killed, so proofing stays
		// off until enabled again.
		return START_NOT_STICKY;
	}
}
