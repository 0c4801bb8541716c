// Stand-in for Apache Cordova's org.apache.cordova.engine.SystemWebView (the served Cordova builds need
// androidx); only the members this app and the stand-in use.
package org.apache.cordova.engine;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.cordova.CordovaInterface;

/**
 * The android.webkit.WebView of the system engine. Clients set before init are kept, so a subclass
 * can install its own.
 */
public class SystemWebView extends WebView {

    private WebViewClient viewClient;
    private WebChromeClient chromeClient;

    public SystemWebView(Context context) {
        super(context);
    }

    void init(SystemWebViewEngine parentEngine, CordovaInterface cordova) {
        if (viewClient == null) {
            setWebViewClient(new SystemWebViewClient(parentEngine));
        }
        if (chromeClient == null) {
            setWebChromeClient(new SystemWebChromeClient(parentEngine));
        }
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        viewClient = client;
        super.setWebViewClient(client);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        chromeClient = client;
        super.setWebChromeClient(client);
    }
}
