/*
 * Carries one analytics request: a type, an optional name and data map, and extra fields
 * (activity, context, push identifier, privacy flag). Callers assign those extra fields directly
 * because no constructor takes them.
 */
package br.com.solvanex.android.analytics;

import android.app.Activity;
import android.content.Context;

import br.com.solvanex.android.model.enums.Orientation;

import java.util.Map;

/**
 * Encapsulates the data required to tell analytics
 * about a state for analytics
 */
public class AnalyticsEvent {
    public Activity activity;
    public Context context;
    public EventType type;
    public String eventName;
    public String pageName;
    public String pushIdentifier;

    /**
     * Null when built with the type-only constructor, so addNetwork and addOrientation skip the
     * put instead of failing.
     */
    public Map<String, Object> eventData;

    /**
     * Read by the handler for SET_PRIVACY events: true opts in and false opts out.
     */
    public boolean configValue;

    /**
     * AnalyticsEventHandler switches on this type, and SETUP has no case there, so it falls to the
     * default, which throws.
     */
    enum EventType {
        SETUP,
        ACTION,
        STATE,
        APP_LAUNCH,
        APP_RESUME,
        APP_PAUSE,
        MEDIA,
        SET_PRIVACY,
        SET_PUSH_IDENTIFIER
    }

    public AnalyticsEvent(EventType type, String eventName, Map<String, Object> eventData){
        this.type = type;
        this.eventName = eventName;
        this.eventData = eventData;
    }

    public AnalyticsEvent(EventType type, String eventName, Map<String, Object> eventData, String pageName) {
        this.type = type;
        this.eventName = eventName;
        this.eventData = eventData;
        this.pageName = pageName;
    }

    public void addNetwork(boolean isNetworkOnline) {
        if (eventData != null) {
            eventData.put("dps.app.network", (isNetworkOnline ? "Online" : "Offline"));
        }
    }

    public void addOrientation(Orientation orientation) {
        if (eventData != null) {
            eventData.put("dps.app.orientation", orientation.toString());
        }
    }

    public AnalyticsEvent(EventType type) {
        this.type = type;
    }

    public EventType getEventType() { return type; }

    public String getEventName() { return eventName; }

    /**
     * For example, an event built with the name "Gallery" and no page name reports "Gallery" as
     * its page.
     */
    public String getPageName() {
        // By default page name and event name are the same
        return pageName != null ? pageName : eventName;
    }

    public Map<String, Object> getEventData() { return eventData; }

    public boolean getEventConfigValue() { return configValue; }

    public Context getContextForAnalytics() { return context; }

    public Activity getActivityForAnalytics() { return activity; }
}
