/*
 * Mirrors the web view interface on the engine side, so a web view implementation can pass each of
 * these content, lifecycle, layout, scroll and client calls to its engine.
 */
package br.com.solvanex.android.webview;

import android.view.ViewGroup;

import org.apache.cordova.CordovaWebViewEngine;

public interface DpsCordovaWebViewEngine extends CordovaWebViewEngine {

    void preLoadContent();

    boolean loadContent(String url);

    void unloadContent();

    void onResume();

    void onPause();

    void setLayoutParams(ViewGroup.LayoutParams params);

    void addScrollListener(DpsAbstractWebView.ScrollListener scrollListener);

    void removeScrollListener(DpsAbstractWebView.ScrollListener scrollListener);

    DpsSystemWebViewClient getWebViewClient();
}
