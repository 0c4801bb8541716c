/*
 * Extends the Cordova web view contract with content loading and unloading, pause and resume,
 * layout, scroll listener registration and access to the web view client.
 */
package br.com.solvanex.android.webview;

import android.view.ViewGroup;

import org.apache.cordova.CordovaWebView;

public interface DpsCordovaWebView extends CordovaWebView {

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
