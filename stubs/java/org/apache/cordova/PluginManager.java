// Stand-in for Apache Cordova's org.apache.cordova.PluginManager (the served Cordova builds need androidx);
// only the members this app and the stand-in use.
package org.apache.cordova;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs cordova.exec calls: finds the plug-in of the service named in config.xml, creates and
 * initializes it on first use, and calls its execute.
 */
public class PluginManager {

    private static final String TAG = "PluginManager";

    private final CordovaWebView webView;
    private final CordovaInterface cordova;
    private final Map<String, PluginEntry> entries = new LinkedHashMap<>();
    private final Map<String, CordovaPlugin> plugins = new LinkedHashMap<>();

    public PluginManager(CordovaWebView webView, CordovaInterface cordova, Collection<PluginEntry> pluginEntries) {
        this.webView = webView;
        this.cordova = cordova;
        if (pluginEntries != null) {
            for (PluginEntry entry : pluginEntries) {
                entries.put(entry.service, entry);
            }
        }
    }

    /**
     * Creates the plug-ins whose entry asks to be loaded with the web view.
     */
    void startupPlugins() {
        for (PluginEntry entry : entries.values()) {
            if (entry.onload) {
                getPlugin(entry.service);
            }
        }
    }

    /**
     * Called from the page's JavaScript, on the web view's bridge thread. The answer goes back
     * through the callback; a missing plug-in, an unknown action or a bad argument list answers
     * with an error status.
     */
    public void exec(String service, String action, String callbackId, String rawArgs) {
        CallbackContext callbackContext = new CallbackContext(callbackId, webView);
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            Log.w(TAG, "exec() call to unknown plugin: " + service);
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
            return;
        }
        try {
            JSONArray args = new JSONArray((rawArgs == null) ? "[]" : rawArgs);
            if (!plugin.execute(action, args, callbackContext)) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (JSONException e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        } catch (RuntimeException e) {
            Log.e(TAG, "Uncaught exception from plugin " + service + "." + action, e);
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, String.valueOf(e.getMessage())));
        }
    }

    /**
     * The plug-in of a service, created and initialized on first use; null when config.xml has
     * no such service or its class cannot be created.
     */
    public CordovaPlugin getPlugin(String service) {
        synchronized (plugins) {
            CordovaPlugin plugin = plugins.get(service);
            if (plugin == null) {
                PluginEntry entry = entries.get(service);
                if (entry == null) {
                    return null;
                }
                try {
                    plugin = (CordovaPlugin) Class.forName(entry.pluginClass).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException | ClassCastException e) {
                    Log.e(TAG, "Cannot create plugin " + entry.pluginClass, e);
                    return null;
                }
                plugins.put(service, plugin);
                plugin.initialize(cordova, webView);
            }
            return plugin;
        }
    }

    /**
     * Tells every created plug-in that its web view is going away.
     */
    public void onDestroy() {
        ArrayList<CordovaPlugin> created;
        synchronized (plugins) {
            created = new ArrayList<>(plugins.values());
        }
        for (CordovaPlugin plugin : created) {
            plugin.onDestroy();
        }
    }
}
