// Stand-in for Apache Cordova's org.apache.cordova.CordovaPreferences (the served Cordova builds need
// androidx); only the members this app calls.
package org.apache.cordova;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The &lt;preference&gt; values of res/xml/config.xml plus values set by the app, with the launching
 * intent's extras layered over them.
 */
public class CordovaPreferences {

    private final Map<String, String> prefs = new HashMap<>();
    private Bundle preferencesBundleExtras;

    public void setPreferencesBundle(Bundle extras) {
        preferencesBundleExtras = extras;
    }

    public void set(String name, String value) {
        prefs.put(name.toLowerCase(Locale.ENGLISH), value);
    }
}
