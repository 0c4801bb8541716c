/*
 * Wraps Cordova's web view implementation around an engine and forwards every call declared by the
 * Dps web view interface unchanged to that engine. The base class receives the same engine object.
 * The typed field lets these calls reach methods that the plain Cordova engine interface does not
 * declare.
 */
package br.com.solvanex.android.webview;

import android.view.ViewGroup;

import org.apache.cordova.CordovaWebViewImpl;

public class DpsCordovaWebViewImpl extends CordovaWebViewImpl implements DpsCordovaWebView {
    /**
     * Same instance that was passed to super, held with the Dps engine type.
     */
    private final DpsCordovaWebViewEngine _dpsCordovaWebViewEngine;

    public DpsCordovaWebViewImpl(final DpsCordovaWebViewEngine engine) {
        super(engine);
        _dpsCordovaWebViewEngine = engine;
    }

    @Override
    public void preLoadContent() {
        _dpsCordovaWebViewEngine.preLoadContent();
    }

    @Override
    public boolean loadContent(String url) {
        // Returns the engine's success flag unchanged.
        return _dpsCordovaWebViewEngine.loadContent(url);
    }

    @Override
    public void unloadContent() {
        _dpsCordovaWebViewEngine.unloadContent();
    }

    @Override
    public void onResume() {
        _dpsCordovaWebViewEngine.onResume();
    }

    @Override
    public void onPause() {
        _dpsCordovaWebViewEngine.onPause();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        _dpsCordovaWebViewEngine.setLayoutParams(params);
    }

    @Override
    public void addScrollListener(DpsAbstractWebView.ScrollListener scrollListener) {
        _dpsCordovaWebViewEngine.addScrollListener(scrollListener);
    }

    @Override
    public void removeScrollListener(DpsAbstractWebView.ScrollListener scrollListener) {
        _dpsCordovaWebViewEngine.removeScrollListener(scrollListener);
    }

    @Override
    public DpsSystemWebViewClient getWebViewClient() {
        return _dpsCordovaWebViewEngine.getWebViewClient();
    }
}
