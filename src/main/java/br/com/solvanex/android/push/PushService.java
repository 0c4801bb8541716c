/*
 * Tracks push opt-in and drives GCM and RPS registration. When push is enabled and this is not a
 * preview build, the constructor registers a local receiver for "PushRegistrationComplete" and a
 * network-change handler. Opting in starts RegistrationIntentService, guarded by _isInitialized
 * and a Play Services check. That service calls setGcmToken and registerAppWithRps and then
 * broadcasts the result. On success the receiver drops the network handler; on failure it clears
 * _isInitialized, so the next reconnect retries. Opting out stops the service and clears the
 * token.
 */
package br.com.solvanex.android.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.WindowManager;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.analytics.AnalyticsTracker;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Publication;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.utils.HttpUtils;
import br.com.solvanex.android.utils.NetworkUtils;
import br.com.solvanex.android.utils.PreferencesService;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@Singleton
public class PushService {

    @Inject
    HttpUtils _httpUtils;
    @Inject
    SettingsService _settingsService;
    @Inject
    AnalyticsTracker _analyticsTracker;
    @Inject
    PreferencesService _preferencesService;
    @Inject
    NetworkUtils _networkUtils;


    /**
     * Only the constructor calls registerReceiver, and this flag keeps the receiver from being
     * added twice.
     */
    private boolean _isReceiverRegistered = false;

    /**
     * True from the moment a registration is started until it fails or the user opts out. It is
     * reset when Play Services is missing, when the broadcast reports failure, or on opt-out,
     * which lets registration start again.
     */
    private final AtomicBoolean _isInitialized = new AtomicBoolean(false);
    /**
     * Set by RegistrationIntentService via setGcmToken; null before registration and after
     * opt-out.
     */
    private String _pushToken = null;
    /**
     * Null until isPlayServicesAvailable first runs; after that it caches the result for the life
     * of this singleton, so Play Services installed later is not seen.
     */
    AtomicBoolean _isPlayServiceAvailable = null;

    // _isUserOptedIn is null ('unknown') at first; it is then set from the preferences
    // or, if those hold no value, from whether push is enabled for a non-preview build.
    private Boolean _isUserOptedIn = null;

    @Inject
    public PushService() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        // Without this branch, failed registrations are never retried when the network comes back,
        // and no completion broadcast is received.
        if (!_settingsService.isPreview() && _settingsService.isPushEnabled()) {
            registerReceiver();
            _networkUtils.getNetworkChangedSignal().add(_networkChangedHandler);
        }
    }

    /**
     * If they've opted in and we aren't initialized, register
     */
    private final Signal.Handler<PropertyChange<NetworkUtils>> _networkChangedHandler = new Signal.Handler<PropertyChange<NetworkUtils>>() {
        @Override
        public void onDispatch(PropertyChange<NetworkUtils> data) {
            NetworkInfo oldNetInfo = (NetworkInfo) data.getOldValue();
            NetworkInfo newNetInfo = (NetworkInfo) data.getNewValue();

            // Fires only on a change to connected: old null or disconnected and new connected
            // triggers a retry, while connected to connected does nothing.
            if ((oldNetInfo == null || !oldNetInfo.isConnected()) && newNetInfo != null && newNetInfo.isConnected()) {
                DpsLog.d(DpsLogCategory.PUSH, "We're back online. Attempt to register with GCM.");
                // When the stored value equals the current one, setUserPushOptIn still calls
                // registerAppWithGcm if the user is opted in but not initialized; this is the
                // retry path.
                setUserPushOptIn(_preferencesService.getBoolean(PreferencesService.PUSH_ENABLED_STATUS));
            }
        }
    };

    /**
     * Receives the result of GCM + RPS registration attempts so the network listener
     * can be removed upon success.
     * If settings have this behaviour disabled altogether it will never be registered.
     */
    private final BroadcastReceiver _registrationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the flag that RegistrationIntentService writes just before broadcasting.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean sentToken = sharedPreferences
                    .getBoolean("pushTokenSentToServer", false);
            if (sentToken) {
                DpsLog.d(DpsLogCategory.PUSH, "Token retrieved and sent to server! You can now use gcm...");
                // After success, later reconnects no longer attempt registration.
                _networkUtils.getNetworkChangedSignal().remove(_networkChangedHandler);
            } else {
                // Clearing the flag lets the next reconnect or opt-in call start registration
                // again.
                _isInitialized.set(false);
                DpsLog.w(DpsLogCategory.PUSH, "An error occurred while either fetching the InstanceID token, sending the fetched token to the server or subscribing to the PubSub topic.");
            }

        }
    };

    /**
     * Registers the app with the GCM if not already inited
     */
    private void registerAppWithGcm() {

        // compareAndSet lets only one caller start the service while a registration is pending.
        if (_isInitialized.compareAndSet(false, true)) {

            if (isPlayServicesAvailable()) {
                Intent intent = new Intent(MainApplication.getAppContext(), RegistrationIntentService.class);
                MainApplication.getAppContext().startService(intent);
            } else {
                // No service was started, so the guard is released.
                _isInitialized.set(false);
            }
        }
    }

    /**
     * Registers this app to listen to events fired by RegistrationIntentService
     */
    private void registerReceiver() {

        if (!_isReceiverRegistered) {

            LocalBroadcastManager.getInstance(MainApplication.getAppContext())
                    .registerReceiver(_registrationBroadcastReceiver, new IntentFilter("PushRegistrationComplete"));

            _isReceiverRegistered = true;
        }
    }

    public boolean isPlayServicesAvailable() {
        if (_isPlayServiceAvailable == null) {
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = apiAvailability.isGooglePlayServicesAvailable(MainApplication.getAppContext());
            if (resultCode != ConnectionResult.SUCCESS) {

                if (apiAvailability.isUserResolvableError(resultCode)) {
                    // Prompt the user to install Google Play services
                    Activity currentActivity = MainApplication.getCurrentActivity();
                    if (currentActivity != null) {
                        // The dialog is shown only if an activity is in front; either way, false
                        // is cached.
                        apiAvailability.getErrorDialog(currentActivity, resultCode, 9000).show();
                    }
                } else {
                    DpsLog.e(DpsLogCategory.PUSH, "This device is not supported.");
                }
                _isPlayServiceAvailable = new AtomicBoolean(false);
            } else {
                _isPlayServiceAvailable = new AtomicBoolean(true);
            }
        }

        return _isPlayServiceAvailable.get();
    }

    public synchronized boolean isUserOptedIn() {

        // First call: the opt-in state is resolved lazily, which may start registration.
        if (_isUserOptedIn == null) {
            setUserPushOptIn(_preferencesService.getBoolean(PreferencesService.PUSH_ENABLED_STATUS));
        }

        // setUserPushOptIn replaces a null argument with a boolean default, so this is non-null
        // here.
        return _isUserOptedIn;
    }

    public synchronized void setUserPushOptIn(Boolean userOptIn) {
        if (userOptIn == null) {
            // Null means no stored preference, so the default follows the build settings: opted in
            // unless preview or push is disabled.
            userOptIn = !_settingsService.isPreview() && _settingsService.isPushEnabled();
        }

        // For an unchanged value it returns early. Example: stored true, current true, and
        // _isInitialized false after a failed attempt, so registration is retried.
        if (_isUserOptedIn != null && _isUserOptedIn.booleanValue() == userOptIn) {
            if (_isUserOptedIn && !_isInitialized.get()) {
                registerAppWithGcm();
            }
            return;
        }

        this._isUserOptedIn = userOptIn;

        // A change to false, or a first resolution to false, opts the user out; a change to true
        // starts registration.
        if (!userOptIn) {
            userOptedOut();

        } else {
            registerAppWithGcm();
        }
    }

    public void setGcmToken(String token) {

        this._pushToken = token;

        // The token, or null on opt-out, is passed on to analytics.
        _analyticsTracker.setPushIdentifier(token);
    }

    public String getGcmToken() {
        return _pushToken;
    }

    private void userOptedOut() {

        Intent intent = new Intent(MainApplication.getAppContext(), RegistrationIntentService.class);
        MainApplication.getAppContext().stopService(intent);

        // the user no longer has a token
        setGcmToken(null);

        // Backoff, when someone enables again we'll re-register with GCM
        _isInitialized.set(false);
    }

    /**
     * Register user with RPS
     *
     * @param token GCM token
     * @param senderId GCM sender id
     * @return false if the registration failed
     */
    public synchronized boolean registerAppWithRps(String token, String senderId) {

        // Starts true and is set to false on each failure path: a missing endpoint, a
        // non-successful response, or any exception.
        boolean status = true;

        // Get the RPS endpoint from the publication
        String rpsEndpoint = ((Publication) MainApplication.getPublication().getCurrent()).getPushEndpointHref();
        // A null or empty endpoint sends no request.
        if (rpsEndpoint != null && !rpsEndpoint.isEmpty()) {
            ResponseBody responseBody = null;

            try {
                FormBody.Builder formBuilder = new FormBody.Builder();
                formBuilder.add("deviceToken", token);
                formBuilder.add("deviceSegment", _settingsService.getSegmentName());
                formBuilder.add("deviceDimension", getScreenDimension());
                // A new random UUID is generated on every call.
                formBuilder.add("userEntitlementId", UUID.randomUUID().toString());
                formBuilder.add("applicationVersion", MainApplication.getViewerVersion());
                formBuilder.add("osVersion", Build.VERSION.RELEASE);

                formBuilder.add("androidProjectNumber", senderId);
                formBuilder.add("androidModelNumber", Build.MODEL);
                String aid = Settings.Secure.getString(MainApplication.getAppContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                // ANDROID_ID can be null, in which case the field is left out of the form.
                if (aid != null) {
                    formBuilder.add("androidId", aid);
                }

                Request.Builder requestBuilder = _httpUtils.createRequestBuilder().url(rpsEndpoint).post(formBuilder.build());
                Request request = requestBuilder.build();

                String projectId = _settingsService.getProjectId();

                // The headers are added to a copy made with newBuilder, because Request is
                // immutable.
                Request requestHeader = request.newBuilder()
                        .addHeader("x-tenant-id", projectId)
                        .addHeader("x-notification-client-id", "pb")
                        .build();

                // execute blocks until the response arrives, so callers must stay off the main
                // thread; RegistrationIntentService calls this from its worker thread.
                Response response = _httpUtils.getHttpClient().newCall(requestHeader).execute();
                responseBody = response.body();

                if (!response.isSuccessful()) {
                    // The body is read only on failure, for the log message.
                    DpsLog.e(DpsLogCategory.PUSH, "RPS createDevice error: " + responseBody.string());
                    status = false;
                }

            } catch (Exception ex) {
                DpsLog.e(DpsLogCategory.PUSH, "RPS createDevice error: ", ex);
                status = false;

            } finally {
                // The body is closed on every path that obtained a response, including the error
                // path.
                if (responseBody != null) {
                    responseBody.close();
                }

            }

        } else {
            DpsLog.e(DpsLogCategory.PUSH, "RPS createDevice error: Missing RPS endpoint!");
            status = false;
        }

        return status;
    }

    private String getScreenDimension() {

        // get the pixel dimension
        Point size = new Point();
        // The app's window service, since registration may run with no activity in front.
        Display display = ((WindowManager) MainApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // getSize reports the usable display size, which excludes system decorations.
        display.getSize(size);

        String dimension;

        // larger side first
        if (size.x > size.y) {
            // Larger side first: a 1080 x 1920 portrait screen gives "1920x1080". Equal sides fall
            // to the else branch, with the same result.
            dimension = Integer.toString(size.x) + "x" + Integer.toString(size.y);
        } else {
            dimension = Integer.toString(size.y) + "x" + Integer.toString(size.x);
        }

        return dimension;
    }

}
