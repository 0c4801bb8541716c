package br.com.solvanex.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Key/value store of the user's choices. It uses the default preferences, the same store the
 * settings screen's checkboxes persist to, so a choice made there and one made here are the same
 * value.
 */
@Singleton
public class PreferencesService {
    /**
     * Equal to the android:key of the usage-analytics checkbox (R.string.pref_track_usage).
     */
    public static final String ANALYTICS_USAGE_TRACKING_STATUS = "pref_track_usage";
    /**
     * Equal to the android:key of the push checkbox (R.string.pref_push_notification).
     */
    public static final String PUSH_ENABLED_STATUS = "pref_push_notification";

    private final SharedPreferences _preferences;

    @Inject
    public PreferencesService(Context context) {
        _preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns null while the key has never been set, so callers can tell "no choice yet" apart
     * from an explicit false.
     */
    public Boolean getBoolean(String key) {
        if (!_preferences.contains(key)) {
            return null;
        }
        return _preferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return _preferences.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        _preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        return _preferences.getString(key, null);
    }

    /**
     * A null value removes the key.
     */
    public void setString(String key, String value) {
        if (value == null) {
            _preferences.edit().remove(key).apply();
        }
        else {
            _preferences.edit().putString(key, value).apply();
        }
    }
}
