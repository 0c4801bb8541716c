/*
 * Foreground service that lists the enabled test settings in an ongoing notification and flips a
 * setting when started with an intent that names it. Each start goes through onStartCommand, which
 * may update one boolean preference and then rebuilds the notification from the current
 * preferences. When no setting is enabled, the service stops itself. The notification builder is
 * created in onCreate and reused by every later update.
 */
package br.com.solvanex.android.placeholder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.utils.PreferencesService;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * An Android service that shows the enabled test settings in a notification
 * and toggles them on request.
 */
public class TestService extends Service {

    /**
     * The constructor fills this from the application graph, so it is set before onCreate and
     * onStartCommand read from it.
     */
    @Inject
    PreferencesService _preferencesService;

    private NotificationCompat.Builder _notificationBuilder = null;

    public TestService() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    /**
     * Starts the service with an intent that has no action, so onStartCommand matches no setting,
     * logs the action as unhandled and only refreshes the notification.
     */
    public static void updateTestServiceNotification() {
        Intent testServiceIntent = new Intent();
        testServiceIntent.setClassName(MainApplication.getAppContext().getPackageName(),
                TestService.class.getCanonicalName());
        MainApplication
                .getApplication()
                .startService(testServiceIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DpsLog.i(DpsLogCategory.TEST, "Test service %d created.", hashCode());
        _notificationBuilder = new NotificationCompat.Builder(this);
        _notificationBuilder.setOngoing(true);
        _notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
        _notificationBuilder.setCategory(Notification.CATEGORY_SERVICE);
        _notificationBuilder.setPriority(Notification.PRIORITY_LOW);
        _notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_warning);
        _notificationBuilder.setTicker("");
        updateNotification();
        // Uses the same id, 7357, as the notify call in updateNotification, so later updates
        // replace this notification instead of adding a second one.
        startForeground(7357, _notificationBuilder.build());
    }

    private void updateNotification() {
        List<String> activeTestSettings = new ArrayList<String>();
        for (TestSetting setting : TestSetting.values()) {
            if (_preferencesService.getBoolean(setting.name, false)) {
                activeTestSettings.add(setting.toString());
            }
        }

        if (activeTestSettings.isEmpty()) {
            DpsLog.i(DpsLogCategory.TEST, "Test service action data is empty. Removing notification.");
            stopSelf();
        } else {
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setSummaryText("Test Settings");
            _notificationBuilder.setContentText("Swipe Down...");
            // The first enabled setting becomes the title and the rest become inbox lines; with
            // three settings enabled, the title shows the first, two lines follow and the number
            // shows 3.
            _notificationBuilder.setContentTitle(activeTestSettings.get(0));
            for (int i = 1; i < activeTestSettings.size(); i++) {
                inboxStyle.addLine(activeTestSettings.get(i));
            }
            _notificationBuilder.setStyle(inboxStyle);
            _notificationBuilder.setNumber(activeTestSettings.size());

            Intent testActivityIntent = new Intent();
            testActivityIntent.setClassName(MainApplication.getAppContext().getPackageName(),
                    TestActivity.class.getCanonicalName());
            _notificationBuilder.setContentIntent(
                    PendingIntent.getActivity(this, 0, testActivityIntent, 0));

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(7357, _notificationBuilder.build());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each TestSetting is matched against the action by its constant name, such as
        // FILL_SCREEN, while its value is stored under its name field, such as
        // EnableArticleFillScreen.
        String action = intent.getAction();
        String data = intent.getDataString();
        DpsLog.i(DpsLogCategory.TEST, "TestService action \"%s\", data \"%s\"", action, data);

        boolean found = false;
        for (TestSetting setting : TestSetting.values()) {
            if (setting.toString().equals(action)) {
                boolean oldValue = _preferencesService.getBoolean(setting.name, false);
                // With no data the setting toggles, so false becomes true; otherwise
                // Boolean.parseBoolean gives true only for "true" in any case and false for any
                // other text.
                boolean newValue = (data != null) ? Boolean.parseBoolean(data) : !oldValue;
                _preferencesService.setBoolean(setting.name, newValue);
                found = true;
                break;
            }
        }

        if (!found) {
            DpsLog.i(DpsLogCategory.TEST, "Unhandled setting \"%s\"", action);
        }

        updateNotification();
        // With START_NOT_STICKY, the system does not recreate the service after its process is
        // killed until another start is requested.
        return START_NOT_STICKY;
    }
}
