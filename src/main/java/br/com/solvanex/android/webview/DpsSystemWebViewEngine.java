/*
 * Extends Cordova's SystemWebViewEngine for a DpsSystemWebView and forwards content loading,
 * lifecycle, layout and scroll-listener calls to that view. The constructor hands itself to the
 * view through initEngine. The two performance log lines bracket the superclass setup and that
 * call.
 */
package br.com.solvanex.android.webview;

import android.view.ViewGroup;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;

import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.engine.SystemWebViewEngine;

public class DpsSystemWebViewEngine extends SystemWebViewEngine implements DpsCordovaWebViewEngine {

    private final DpsSystemWebView _dpsSystemWebView;

    public DpsSystemWebViewEngine(DpsSystemWebView webView, CordovaPreferences preferences) {
        super(webView, preferences);
        DpsLog.d(DpsLogCategory.PERFORMANCE, "WebViewEngine Init");
        webView.initEngine(this);
        DpsLog.d(DpsLogCategory.PERFORMANCE, "WebViewEngine Init Done");
        // The field is set only after initEngine returns, so the forwarding methods below depend
        // on the constructor having finished.
        _dpsSystemWebView = webView;
    }

    public void preLoadContent() {
        _dpsSystemWebView.preLoadContent();
    }

    @Override
    public boolean loadContent(String content) {
        return _dpsSystemWebView.loadContent(content);
    }

    public void unloadContent() {
        _dpsSystemWebView.unloadContent();
    }

    public void onResume() {
        _dpsSystemWebView.onResume();
    }

    public void onPause() {
        _dpsSystemWebView.onPause();
    }

    public void setLayoutParams(ViewGroup.LayoutParams lp) {
        _dpsSystemWebView.setLayoutParams(lp);
    }

    public void addScrollListener(DpsAbstractWebView.ScrollListener scrollListener) {
        _dpsSystemWebView.addScrollListener(scrollListener);
    }

    public void removeScrollListener(DpsAbstractWebView.ScrollListener scrollListener) {
        _dpsSystemWebView.removeScrollListener(scrollListener);
    }


    /**
     * The client is taken from the view each time rather than stored here, so it always matches
     * what the view currently uses.
     */
    public DpsSystemWebViewClient getWebViewClient() {
        return _dpsSystemWebView.getWebViewClient();
    }
    public DpsSystemWebView getWebView() {
        return _dpsSystemWebView;
    }

}
