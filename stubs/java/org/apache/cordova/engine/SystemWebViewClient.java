// Stand-in for Apache Cordova's org.apache.cordova.engine.SystemWebViewClient (the served Cordova builds
// need androidx); only the members this app calls.
package org.apache.cordova.engine;

import android.webkit.WebViewClient;

/**
 * Default client of the system engine. It claims no navigation and intercepts no request:
 * navto:, goto: and http links and every resource are left to the app's own client, and the
 * bridge needs no URL of its own (it is a JavaScript interface).
 */
public class SystemWebViewClient extends WebViewClient {

    protected final SystemWebViewEngine parentEngine;

    public SystemWebViewClient(SystemWebViewEngine parentEngine) {
        this.parentEngine = parentEngine;
    }
}
