// Stand-in for Apache Cordova's org.apache.cordova.CordovaWebViewEngine (the served Cordova builds need
// androidx); only the members this app and the stand-in call.
package org.apache.cordova;

import android.view.View;

/**
 * The browser under a CordovaWebView.
 */
public interface CordovaWebViewEngine {

    /**
     * Sets the engine up for the web view: settings, clients and the JS-to-native bridge.
     */
    void init(CordovaWebView parentWebView, CordovaInterface cordova, PluginManager pluginManager);

    View getView();

    void loadUrl(String url);

    /**
     * Runs script in the page, on the UI thread whatever thread calls.
     */
    void evaluateJavascript(String js);

    void destroy();
}
