/*
 * Runs analytics calls on its own background thread so they are applied one at a time in the order
 * sent. Callers wrap an AnalyticsEvent in a Message and pass it to sendMessage, and the inner
 * handler dispatches on the event type to the com.adobe.mobile Config, Analytics and Media calls.
 * The enabled and privacy flags are written only by the handler methods. APP_LAUNCH and
 * SET_PRIVACY decide whether later actions, states and media events are sent, while lifecycle and
 * push identifier events go through regardless.
 */
package br.com.solvanex.android.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.analytics.metrics.AppMetrics;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.adobe.mobile.Media;
import com.adobe.mobile.MediaSettings;
import com.adobe.mobile.MobilePrivacyStatus;

import java.util.Map;

/**
 * This class will be used to queue calls to analytics
 * it will deliver messages in a manner that is consistent with Analytics needs
 */
public class AnalyticsEventHandler extends HandlerThread {
    private final Handler _handler;
    private final AnalyticsTracker _tracker;
    private boolean _isAnalyticsEnabled = false;
    private boolean _isPrivacyStatusUpdated = false;
    private boolean _isDebugLogging = false;

    public AnalyticsEventHandler(AnalyticsTracker tracker) {
        super("AnalyticsEventHandler");
        // The thread must be started before getLooper, which waits for the looper to be prepared;
        // building the handler on that looper makes handleMessage run on this thread.
        start();
        _tracker = tracker;
        _handler = new AnalyticsHandler(getLooper());
    }

    public void sendMessage(Message message) {
        _handler.sendMessage(message);
    }

    private class AnalyticsHandler extends Handler {
        public AnalyticsHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only messages whose what equals 1 are accepted; any other value throws on the
            // handler thread.
            if (msg.what == 1) {
                // While isPreflight is true, every event is dropped without being processed,
                // including APP_LAUNCH, so the enabled flag is not set by it.
                if (!MainApplication.isPreflight()) {
                    AnalyticsEvent event = (AnalyticsEvent) msg.obj;

                    AnalyticsEvent.EventType eventType = event.getEventType();

                    switch (eventType) {
                        case ACTION:
                            trackAction(event);
                            break;
                        case STATE:
                            trackState(event);
                            break;
                        case APP_LAUNCH:
                            initAnalytics(event);
                            break;
                        case APP_RESUME:
                            trackResumeLifecycle(event);
                            break;
                        case APP_PAUSE:
                            trackPauseLifecycle();
                            break;
                        case MEDIA:
                            trackMedia(event);
                            break;
                        case SET_PRIVACY:
                            updatePrivacySettings(event);
                            break;
                        case SET_PUSH_IDENTIFIER:
                            setPushIdentifier(event);
                            break;
                        // SETUP, the one EventType without a case here, reaches this default and
                        // throws.
                        default:
                            throw new IllegalArgumentException("Unrecognized eventType: " + eventType);
                    }
                }
            } else {
                throw new IllegalArgumentException("Message is not sent for Analytics ");
            }
        }

        /**
         * Exact, case-sensitive match on the two names AnalyticsAppEvents sends when a session
         * starts.
         */
        private boolean isStartupEvent(String eventName) {
            return (eventName.compareTo("AppStartup") == 0) || (eventName.compareTo("AppInstall") == 0);
        }

        /**
         * Sets the enabled flag first. Only when no SET_PRIVACY event has been handled yet does it
         * check the stored status: an opt-out switches the flag back off, and any other status is
         * reset to unknown.
         */
        private void initAnalytics(AnalyticsEvent event) {
            Context context = event.getContextForAnalytics();
            Config.setContext(context);
            Config.setSmallIconResourceId(R.drawable.ic_announcement_white);
            _isAnalyticsEnabled = true;

            if(!_isPrivacyStatusUpdated) {
                // We must assume unknown unless MobilePrivacyStatus.OPT-OUT
                if(Config.getPrivacyStatus() != MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT) {
                    Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_UNKNOWN);
                } else {
                    _isAnalyticsEnabled = false;
                }
            }

            Config.setDebugLogging(_isDebugLogging);
        }

        private void setPushIdentifier(AnalyticsEvent event) {
            Config.setPushIdentifier(event.pushIdentifier);
        }

        private void trackState(AnalyticsEvent event) {
            if (_isAnalyticsEnabled) {
                Analytics.trackState(event.getPageName(), event.getEventData());
            }
        }

        private void trackAction(AnalyticsEvent event) {
            if (_isAnalyticsEnabled) {
                String eventName = event.getEventName();
                Map<String, Object> eventData = event.getEventData();

                // Startup events get the device id as visitorId and, when one is set, the stored
                // user identifier, both under AppMetrics.APP_PREFIX keys. These are written into
                // the event's own map, so eventData must be non-null here.
                if (isStartupEvent(eventName)) {
                    eventData.put(AppMetrics.APP_PREFIX + "visitorId", _tracker.getDeviceId());

                    // Check if the user identifier has been set and add to eventData if it has
                    String userID = Config.getUserIdentifier();
                    if (userID != null) {
                        eventData.put(AppMetrics.APP_PREFIX + "userId", Config.getUserIdentifier());
                    }
                    DpsLog.d(DpsLogCategory.ANALYTICS,"Adding visitorID and UserId to App Startup: eventName %s eventData: %s", eventName, eventData.toString());
                }

                Analytics.trackAction(eventName, eventData);
            }
        }

        /**
         * Lifecycle collection runs even when analytics is disabled, since neither lifecycle
         * method checks the enabled flag.
         */
        private void trackResumeLifecycle(AnalyticsEvent event) {
            Activity activity = event.getActivityForAnalytics();
            Config.collectLifecycleData(activity);
        }

        private void trackPauseLifecycle() {
            Config.pauseCollectingLifecycleData();
        }

        private void trackMedia(AnalyticsEvent event){

            if (_isAnalyticsEnabled) {
                String eventName = event.getEventName();
                Map<String, Object> eventData = event.getEventData();

                // All three keys are read for every media event; progress is unboxed from a
                // Double, so a map without it fails even for a stop.
                String videoName = (String) eventData.get("videoName");
                MediaSettings mediaSettings = (MediaSettings) eventData.get("mediaSettings");
                double progress = (Double) eventData.get("progress");

                // VideoStart opens the session before playing and VideoStop stops before closing;
                // any other event name does nothing.
                if ("VideoStart".equals(eventName)) {
                    Media.open(mediaSettings, null);
                    Media.play(videoName, progress);

                } else if ("VideoPause".equals(eventName)) {
                    Media.stop(videoName, progress);
                } else if ("VideoResume".equals(eventName)) {
                    Media.play(videoName, progress);
                } else if ("VideoStop".equals(eventName)) {
                    Media.stop(videoName, progress);
                    Media.close(videoName);
                }
            }
        }

        /**
         * Marking the status as updated keeps a later APP_LAUNCH from resetting it to unknown.
         */
        private void updatePrivacySettings(AnalyticsEvent event) {
            Boolean optInStatus = event.getEventConfigValue();
            if(optInStatus){
                Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN);
                _isAnalyticsEnabled = true;
            } else {
                Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT);
                _isAnalyticsEnabled = false;
            }
            _isPrivacyStatusUpdated = true;
        }
    }
}
