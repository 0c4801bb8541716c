/*
 * Builds the channel once, when the singleton is injected, so it exists before any notification is
 * posted.
 */
package br.com.solvanex.android.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import br.com.solvanex.android.R;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates the app's notification channel, without which Android 8 and later drop the pin, push
 * and audio notifications.
 */
@Singleton
public class NotificationHelper {
    /**
     * Notifications must name this id to land in the channel.
     */
    public static final String DEFAULT_CHANNEL_ID = "dps_default";

    @Inject
    public NotificationHelper(Context context) {
        // Channels exist only from API 26; earlier versions post notifications without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Low importance shows the notification without sound.
            NotificationChannel channel = new NotificationChannel(DEFAULT_CHANNEL_ID,
                    context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
        }
    }
}
