/*
 * Receives GCM push messages, logs the sender, text and "adb_m_id" field, and posts a system
 * notification only when PushService reports that the user has opted in. The notification opens
 * CollectionActivity with the whole push payload as extras, plus a marker saying it came from a
 * push. PushService is injected from the application graph in the constructor.
 */
package br.com.solvanex.android.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.collectionview.CollectionActivity;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;

import com.google.android.gms.gcm.GcmListenerService;

import javax.inject.Inject;

public class DpsGcmListenerService extends GcmListenerService {

    /**
     * sendNotification puts this key, with the value PUSH, into the payload, so the launched
     * activity's extras show it was started from a notification.
     */
    public static String INTENT_SOURCE = "dpsIntentSource";
    public static String PUSH = "push";

    @Inject
    PushService _pushService;

    public DpsGcmListenerService() {
        // Android creates services through the no-arg constructor rather than through the graph,
        // so the fields are injected here.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }


    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        // "NULL" is only the fallback text for the log line below when the payload lacks the key.
        String adb_m_id = data.getString("adb_m_id", "NULL");
        DpsLog.d(DpsLogCategory.PUSH, "From: %s", from);
        DpsLog.d(DpsLogCategory.PUSH, "Message: %s", message);
        DpsLog.d(DpsLogCategory.PUSH, "adb_m_id : %s", adb_m_id);

        // The first call may resolve the opt-in state from preferences and start GCM registration
        // as a side effect. While the user is opted out, messages are logged but dropped.
        if (_pushService.isUserOptedIn()) {
            sendNotification(message, data);
        }
    }


    private void sendNotification(String message, Bundle data) {

        Intent intent = new Intent(this, CollectionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // This changes the received Bundle itself before it is copied into the intent.
        data.putString(INTENT_SOURCE, PUSH);
        intent.putExtras(data);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_announcement_white)
                .setContentTitle(getString(R.string.homeScreenTitle))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed ID 0 means each new push replaces the notification already shown, rather than
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
