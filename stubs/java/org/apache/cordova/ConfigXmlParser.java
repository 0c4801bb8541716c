// Stand-in for Apache Cordova's org.apache.cordova.ConfigXmlParser (the served Cordova builds need
// androidx); only the members this app calls.
package org.apache.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads res/xml/config.xml: each &lt;preference name value&gt; and each &lt;feature name&gt; with its
 * &lt;param name="android-package"&gt; (the plug-in class) and optional &lt;param name="onload"&gt;.
 */
public class ConfigXmlParser {

    private static final String TAG = "ConfigXmlParser";

    private final CordovaPreferences prefs = new CordovaPreferences();
    private final ArrayList<PluginEntry> pluginEntries = new ArrayList<>();

    public CordovaPreferences getPreferences() {
        return prefs;
    }

    public ArrayList<PluginEntry> getPluginEntries() {
        return pluginEntries;
    }

    public void parse(Context context) {
        // Only the app's own package is searched here; Cordova's parser also tries the package of
        // the context's class before reporting the file missing.
        int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
        if (id == 0) {
            Log.e(TAG, "res/xml/config.xml is missing");
            return;
        }
        XmlResourceParser xml = context.getResources().getXml(id);
        try {
            String service = null;
            String pluginClass = null;
            boolean onload = false;
            int eventType = xml.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Only feature, param and preference tags are read in this stub; Cordova's parser
                // also takes the start page from the content tag's src, which this stub keeps
                // nowhere.
                if (eventType == XmlPullParser.START_TAG) {
                    String name = xml.getName();
                    if ("feature".equals(name)) {
                        service = xml.getAttributeValue(null, "name");
                        pluginClass = null;
                        onload = false;
                    } else if ("param".equals(name) && (service != null)) {
                        String paramName = xml.getAttributeValue(null, "name");
                        String value = xml.getAttributeValue(null, "value");
                        if ("android-package".equals(paramName)) {
                            pluginClass = value;
                        } else if ("onload".equals(paramName)) {
                            onload = "true".equals(value);
                        }
                    } else if ("preference".equals(name)) {
                        prefs.set(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
                    }
                } else if ((eventType == XmlPullParser.END_TAG) && "feature".equals(xml.getName())) {
                    if ((service != null) && (pluginClass != null)) {
                        pluginEntries.add(new PluginEntry(service, pluginClass, onload));
                    }
                    service = null;
                }
                eventType = xml.next();
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "Cannot read res/xml/config.xml", e);
        } finally {
            xml.close();
        }
    }
}
