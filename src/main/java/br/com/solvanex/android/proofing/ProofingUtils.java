/*
 * A singleton factory through which ProofingService gets its socket listener runnable and
 * notification builder and looks up the NSD and notification system services.
 */
package br.com.solvanex.android.proofing;

import android.app.NotificationManager;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.support.v4.app.NotificationCompat;

import java.net.ServerSocket;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ProofingUtils {

	@Inject
	public ProofingUtils() {

	}

	public MDnsSocketListenerRunnable createMDnsSocketListenerRunnable(
			final ServerSocket serverSocket, final String deviceName) {
		return new MDnsSocketListenerRunnable(serverSocket, deviceName);
	}

	public NotificationCompat.Builder createNotificationBuilder(final Context context) {
		return new NotificationCompat.Builder(context);
	}

	@SuppressWarnings("static-method")
	public NsdManager getNsdManager(final Context context) {
		// Returns the context's service for that name, cast to the manager type; ProofingService
		// looks it up anew for both register and unregister.
		return (NsdManager) context.getSystemService(Context.NSD_SERVICE);
	}

	@SuppressWarnings("static-method")
	public NotificationManager getNotificationManager(final Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
