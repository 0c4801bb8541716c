// Stand-in for Apache Cordova's org.apache.cordova.engine.SystemWebChromeClient (the served Cordova builds
// need androidx); only the members this app calls.
package org.apache.cordova.engine;

import android.webkit.WebChromeClient;

/**
 * Default chrome client of the system engine; the bridge is a JavaScript interface, so no
 * prompt() handling is needed here.
 */
public class SystemWebChromeClient extends WebChromeClient {

    protected final SystemWebViewEngine parentEngine;

    public SystemWebChromeClient(SystemWebViewEngine parentEngine) {
        this.parentEngine = parentEngine;
    }
}
