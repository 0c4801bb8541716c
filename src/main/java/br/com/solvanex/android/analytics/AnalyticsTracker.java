package br.com.solvanex.android.analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.provider.Settings;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.articlemodel.parser.OverlayType;
import br.com.solvanex.android.chrome.ChromeAlertDialog;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.utils.AlertUtils;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.NetworkUtils;
import br.com.solvanex.android.utils.PreferencesService;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Visitor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Singleton, so the cached dialog, the opt-in flag and the lazily created handler are shared by
 * all callers.
 */
@Singleton
public class AnalyticsTracker {

    @Inject
    public AnalyticsTracker(){}

    /**
     * Where a clicked URL is opened; toString() gives the label that ends up in the
     * "dps.rich.destination" metric.
     */
    public enum UrlDestination {
        IN_APP_VIEWER("InAppViewer"),
        IN_DEVICE_BROWSER("InDeviceBrowser"),
        IN_WEB_VIEWER("InWebViewer"),
        ;

        private String _destination;

        private UrlDestination(String destination) {
            _destination = destination;
        }

        public String toString() {
            return _destination;
        }
    }

    @Inject AlertUtils _alertUtils;
    @Inject PreferencesService _preferencesService;
    @Inject SettingsService _settingsService;
    @Inject NetworkUtils _networkUtils;
    @Inject DeviceUtils _deviceUtils;
    private Activity _cachedActivity = null;
    private AlertDialog _alertDialog;
    private boolean _optInStatus = false;
    private boolean _isHandlerInitialized = false;
    private final Object _handlerLock = new Object();
    private AnalyticsEventHandler _analyticsHandler;

    /**
     * True only when the "Analytics/ShowOptInDialog" setting is present and true, this is not a
     * preview, and no choice has been saved yet. A null saved value means the user has never
     * answered.
     */
    public boolean isOptInDialogRequired() {
        Boolean confStatus = _settingsService.getBoolean("Analytics/ShowOptInDialog");

        return confStatus != null &&
                confStatus &&
                !_settingsService.isPreview() &&
                _preferencesService.getBoolean(PreferencesService.ANALYTICS_USAGE_TRACKING_STATUS) == null;
    }

    /**
     * Sets the user's privacy status in the Analytics library.
     *
     * @param userHasOptedIn The status defined by the user interacting with the UI.
     */
    public void setPrivacyStatus(Boolean userHasOptedIn) {

        // Null means this was called by the default initialization.
        if (userHasOptedIn == null) {

            // A saved choice always wins over the default, so a user who opted out stays opted out
            // across launches.
            Boolean savedOptInStatus = _preferencesService.getBoolean(PreferencesService.ANALYTICS_USAGE_TRACKING_STATUS);

            // If the user has not yet had the chance to opt in.
            if (savedOptInStatus == null) {

                // If it's a preview elevate them to opted out.
                if (_settingsService.isPreview()) {
                    _optInStatus = false;
                } else {
                    // With no saved choice and no preview, tracking defaults to opted in.
                    _optInStatus = true;
                }
            } else {
                _optInStatus = savedOptInStatus;
            }
        } else {

            // The user has consciously selected an option from the UI so just take the value as given.
            if (userHasOptedIn) {
                _optInStatus = true;
            } else {
                _optInStatus = false;
            }
        }

        // Send it one way or another so it is properly setup when events are sent to the tracker.
        AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.SET_PRIVACY);
        // The event is sent even when the status has not changed, so the library receives the
        // status before any tracking event that follows.
        event.configValue = _optInStatus;
        sendMessageToLibrary(event);
    }

    /**
     * The current optIn status within the Analytics library.
     *
     * @return The current optIn status.
     */
    public boolean isOptedIn() {
        // Local copy of the last status sent to the library. It is false until setPrivacyStatus
        // first runs.
        return _optInStatus;
    }

    /**
     * Displays an alert confirmation dialog with a positive and negative button to prompt the user.
     *
     * @param activity The activity that holds the UI dialog.
     */
    @SuppressWarnings("deprecation")
    public void showEnableUsageTrackerPrompt(Activity activity) {

        // Cache the dialog. If the user rotates the device we need to make sure we don't show more than one dialog.
        if (_alertDialog == null || activity != _cachedActivity) {

            // A new activity (for example after rotation) gets a fresh dialog. The old one is
            // dismissed first so only one prompt is ever on screen.
            dismissEnableUsageTrackerPrompt();

            ChromeAlertDialog builder = _alertUtils.createAlertBuilder();
            builder.setTitle(activity.getResources().getString(R.string.alert_enable_tracking_title));
            builder.setMessage(activity.getResources().getString(R.string.alert_enable_tracking));
            builder.setPositiveButton(R.string.alert_allow, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The choice is saved before it is applied, so isOptInDialogRequired() returns
                    // false from now on and a later null-argument setPrivacyStatus restores this
                    // choice.
                    _preferencesService.setBoolean(PreferencesService.ANALYTICS_USAGE_TRACKING_STATUS, true);
                    setPrivacyStatus(true);
                }
            });
            builder.setNegativeButton(R.string.alert_do_not_allow, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    _preferencesService.setBoolean(PreferencesService.ANALYTICS_USAGE_TRACKING_STATUS, false);
                    setPrivacyStatus(false);
                }
            });

            // Not cancelable: the prompt only closes through one of the two buttons, so a choice
            // is always recorded.
            builder.setCancelable(false);

            _alertDialog = builder.show();
            _cachedActivity = activity;

        } else if (!_alertDialog.isShowing()) {
            // Same activity and dialog hidden: the dialog is shown again instead of being rebuilt.
            _alertDialog.show();
        }
    }

    /**
     * Dismisses the alert dialog and erases the cache.
     */
    public void dismissEnableUsageTrackerPrompt() {
        if (_alertDialog != null) {
            _alertDialog.dismiss();
            // Clearing the reference forces the next prompt to be rebuilt, even for the same
            // activity.
            _alertDialog = null;
        }
    }

    /**
     * @return The Adobe Analytics tracking identifier, or the Marketing Cloud id if the former isn't available.
     */
    public static String getTrackingIdentifier() {

        String trackingIdentifier = Analytics.getTrackingIdentifier();

        // Can still return null if neither identifier is available yet.
        if (trackingIdentifier == null) {
            trackingIdentifier = Visitor.getMarketingCloudId();
        }

        return trackingIdentifier;
    }


    /**
     * @return The android_id in preflight, otherwise the tracking identifier or the android_id if one isn't found.
     */
    public String getDeviceId() {

        String deviceId;

        // Preflight always uses android_id, even when a tracking identifier exists.
        if (MainApplication.isPreflight()) {

            deviceId = Settings.Secure.getString(MainApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        } else {

            deviceId = getTrackingIdentifier();

            if (deviceId == null) {
                deviceId = Settings.Secure.getString(MainApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }

        return deviceId;
    }

    /**
     * Adds the push id to the Analytics library.
     *
     * @param pushIdentifier The string identifier given by the push service for the app and device.
     */
    public void setPushIdentifier(String pushIdentifier) {
        AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.SET_PUSH_IDENTIFIER);
        event.pushIdentifier = pushIdentifier;
        sendMessageToLibrary(event);
    }

    /**
     * Track an action event in Analytics.
     *
     * @param actionName The name of the action
     * @param metricDictionaries One or more maps holding the corresponding metrics
     */
    public void trackAction(String actionName, Map<String, Object>... metricDictionaries) {
        Map<String, Object> combinedMap = combineMetrics(metricDictionaries);
        sendMessageToLibrary(new AnalyticsEvent(AnalyticsEvent.EventType.ACTION, actionName, combinedMap));
    }

    /**
     * Track a state event in Analytics.
     *
     * @param stateName The name of the state
     * @param pageName The page name for this event
     * @param metricDictionaries One or more maps holding the corresponding metrics
     */
    public void trackState(String stateName, String pageName, Map<String, Object>... metricDictionaries) {

        Map<String, Object> dataToSend = combineMetrics(metricDictionaries);
        // Written after the caller's maps are merged, so these two keys always override any caller
        // value with the state name.
        dataToSend.put("dps.state", stateName);
        dataToSend.put("dps.event", stateName);

        sendMessageToLibrary(new AnalyticsEvent(AnalyticsEvent.EventType.STATE, stateName, dataToSend, pageName));
    }

    /**
     * Track a media event in Analytics.
     *
     * @param eventName The name of the media action (e.g. video name, video length, minute elapsed)
     * @param metricDictionaries One or more maps holding the corresponding metrics
     */
    public void trackMedia(String eventName, Map<String, Object>... metricDictionaries) {
        Map<String, Object> combinedMap = combineMetrics(metricDictionaries);
        sendMessageToLibrary(new AnalyticsEvent(AnalyticsEvent.EventType.MEDIA, eventName, combinedMap));
    }

    /**
     * Track the launch of an application using the relevant endpoint from the Analytics library.
     *
     * @param context The context passed along with the launch event.
     */
    public void trackApplicationLaunched(Context context) {
        AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.APP_LAUNCH);
        event.context = context;
        sendMessageToLibrary(event);
    }

    /**
     * Resume the main MainActivity from the Analytics library.
     */
    public void onActivityResume(Activity activity) {
        AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.APP_RESUME);
        event.activity = activity;
        sendMessageToLibrary(event);
    }

    /**
     * Pause the main MainActivity from the Analytics library.
     */
    public void onActivityPause() {
        AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.APP_PAUSE);
        sendMessageToLibrary(event);
    }

    /**
     * Track a URLClick event, the passed url and the destination passed will be set in the data dictionary to be sent along with
     * the given metricDictionaries or with the default type of "Application" if no dictionary is given.
     *
     * @param url The URL that was clicked on
     * @param urlDestination Where the URL is opened
     * @param metricDictionaries One or more maps holding the corresponding metrics
     */
    public void trackURLClick(String url, UrlDestination urlDestination, Map<String, Object>... metricDictionaries) {

        Map<String, Object> combinedMap = combineMetrics(metricDictionaries);

        // Calling with no maps passes an empty array, not null, so both an empty array and a null
        // array get the default type.
        if (combinedMap == null || metricDictionaries.length == 0) {
            combinedMap = new ConcurrentHashMap<>();
            combinedMap.put("dps.rich.type", OverlayType.APPLICATION);
        }

        // url and urlDestination must be non-null, because the map is a ConcurrentHashMap, which
        // rejects null values.
        combinedMap.put("dps.rich.url", url);
        combinedMap.put("dps.rich.destination", urlDestination);

        trackAction("URLClick", combinedMap);
    }

    /**************************************************************************************************************************************
     *
     * Analytics library wrappers
     *
     *************************************************************************************************************************************/

    /**
     * Sends a message to the worker thread with the message details described in the event.
     *
     * @param event Wraps the event and all the relevant details needed to interact with the analytics library
     */
    private void sendMessageToLibrary(AnalyticsEvent event) {

        // The lock makes sure only one handler is ever created when the first events arrive from
        // several threads at once.
        synchronized (_handlerLock) {
            // Lazily create the handler
            if (!_isHandlerInitialized) {
                _analyticsHandler = new AnalyticsEventHandler(this);
                _isHandlerInitialized = true;
            }
        }

        // Network state and orientation are captured here, when the event is sent, not when the
        // handler later processes it.
        event.addNetwork(_networkUtils.isOnline());
        event.addOrientation(_deviceUtils.getCurrentOrientation());

        if (event.eventData != null) {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Sending event to the library: eventType:%s, eventName:%s, data:%s", event.type, event.eventName, event.eventData.toString());
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Sending event to the library: eventType:%s, eventName:%s with No Data", event.type, event.eventName);
        }

        // Hand the event over to the handler
        Message msg = new Message();
        msg.what = 1;
        msg.obj = event;
        _analyticsHandler.sendMessage(msg);
    }

    /**
     *  Utility method for combining multiple dictionary of metrics into a single map.
     *
     *  @param metricDictionaries One or more maps that have the target dictionary of metrics to be tracked on it.
     *
     *  @return Returns one single map that has the values of all the dictionaries combined.
     */
    static public Map<String, Object> combineMetrics(Map<String, Object>... metricDictionaries){

        // Stays null only when the array itself is null. No arguments gives an empty map.
        Map<String, Object> combinedMap = null;

        if (metricDictionaries != null) {

            combinedMap = new ConcurrentHashMap<>();

            for (Map<String, Object> dict : metricDictionaries) {
                // Later maps overwrite earlier ones on duplicate keys, so argument order sets
                // precedence. A null map, key or value throws NullPointerException.
                combinedMap.putAll(dict);
            }
        }

        return combinedMap;
    }
}
