// Stand-in for Apache Cordova's org.apache.cordova.CordovaWebViewImpl (the served Cordova builds need
// androidx); only the members this app calls.
package org.apache.cordova;

import android.util.Log;
import android.view.View;

import java.util.List;

/**
 * Joins an engine and a plug-in manager, and sends plug-in results to the page as
 * cordova.callbackFromNative(id, success, status, message, keepCallback) calls.
 */
public class CordovaWebViewImpl implements CordovaWebView {

    private static final String TAG = "CordovaWebViewImpl";

    protected final CordovaWebViewEngine engine;
    private PluginManager pluginManager;

    public CordovaWebViewImpl(CordovaWebViewEngine cordovaWebViewEngine) {
        engine = cordovaWebViewEngine;
    }

    @Override
    public View getView() {
        return engine.getView();
    }

    @Override
    public boolean isInitialized() {
        return pluginManager != null;
    }

    @Override
    public void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences) {
        if (pluginManager != null) {
            throw new IllegalStateException("Already initialized");
        }
        pluginManager = new PluginManager(this, cordova, pluginEntries);
        engine.init(this, cordova, pluginManager);
        pluginManager.startupPlugins();
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public CordovaWebViewEngine getEngine() {
        return engine;
    }

    @Override
    public void loadUrl(String url) {
        engine.loadUrl(url);
    }

    @Override
    public void sendPluginResult(PluginResult result, String callbackId) {
        // A kept callback without a result has nothing to deliver yet.
        if ((result.getStatus() == PluginResult.Status.NO_RESULT.ordinal()) && result.getKeepCallback()) {
            return;
        }
        boolean success = (result.getStatus() == PluginResult.Status.OK.ordinal())
                || (result.getStatus() == PluginResult.Status.NO_RESULT.ordinal());
        String js = "cordova.callbackFromNative(" + PluginResult.quote(callbackId) + "," + success + "," + result.getStatus()
                + "," + result.getMessage() + "," + result.getKeepCallback() + ");";
        Log.d(TAG, "Result for " + callbackId + ": status " + result.getStatus());
        engine.evaluateJavascript(js);
    }

    @Override
    public void handleDestroy() {
        if (pluginManager != null) {
            pluginManager.onDestroy();
        }
        engine.destroy();
    }
}
