// Stand-in for Apache Cordova's org.apache.cordova.CordovaWebView (the served Cordova builds need androidx);
// only the members this app calls.
package org.apache.cordova;

import android.view.View;

import java.util.List;

/**
 * A web view with plug-ins: the page calls them through cordova.exec and gets their results back.
 */
public interface CordovaWebView {

    View getView();

    boolean isInitialized();

    void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences);

    PluginManager getPluginManager();

    CordovaWebViewEngine getEngine();

    void loadUrl(String url);

    /**
     * Delivers a plug-in result to the page's callback with this id.
     */
    void sendPluginResult(PluginResult result, String callbackId);

    void handleDestroy();
}
