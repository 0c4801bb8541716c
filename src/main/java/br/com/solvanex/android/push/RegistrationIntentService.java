package br.com.solvanex.android.push;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import javax.inject.Inject;

/**
 * Worker that fetches the GCM token, hands it to PushService, registers with RPS, subscribes to
 * topics, then broadcasts completion.
 */
public class RegistrationIntentService extends IntentService {

    @Inject
    SettingsService _settingsService;
    @Inject
    PushService _pushService;

    public RegistrationIntentService() {
        // The name passed to super is used for the worker thread.
        super("RegIntentService");

        // Fields are injected in the constructor, so they are set before onHandleIntent runs.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean isPushEnabled = _settingsService.isPushEnabled();
        // When push is disabled, nothing is fetched and no completion broadcast is sent.
        if (isPushEnabled) {

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

            try {
                InstanceID instanceID = InstanceID.getInstance(this);
                // getToken blocks on the network, which is allowed here because onHandleIntent
                // runs on the worker thread.
                String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                        GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                DpsLog.i(DpsLogCategory.PUSH, "GCM Registration Token: %s", token);

                // Send the token to DPS
                sendRegistrationToServer(token);

                // Subscribe to topic channels
                subscribeTopics(token);

                // Set.. Done.
                sharedPreferences.edit().putBoolean("pushTokenSentToServer", true).apply();

            } catch (Exception ex) {
                // Any exception from token fetch or topic subscription marks the token as not
                // sent, so PushService will retry later.
                DpsLog.d(DpsLogCategory.PUSH, ex, "Failed to complete token refresh");
                // If an exception happens while fetching the new token or updating our registration data
                // on a third-party server, this ensures that we'll attempt the update at a later time.
                sharedPreferences.edit().putBoolean("pushTokenSentToServer", false).apply();
            }

            // Broadcast the registration process is complete.
            Intent registrationComplete = new Intent("PushRegistrationComplete");
            // The broadcast goes out on both success and failure. The receiver reads the stored
            // flag to tell which one happened.
            LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
        }
    }

    /**
     * Hands the token to PushService and registers the device with RPS.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        _pushService.setGcmToken(token);
        // registerAppWithRps signals failure by returning false rather than throwing, so a false
        // result is turned into an exception that reaches the catch block in onHandleIntent.
        if (!_pushService.registerAppWithRps(token, getString(R.string.gcm_defaultSenderId))) {
            throw new IllegalStateException("RPS registration failed");
        }
    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            // GCM topic names are addressed with the "/topics/" prefix. The first failing
            // subscription throws and stops the loop.
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

    /**
     * Currently the only topic is "global".
     */
    private static final String[] TOPICS = {"global"};
}
