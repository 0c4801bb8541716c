/*
 * Single query: whether viewer navigation is enabled for HTML content.
 */
package br.com.solvanex.android.webview;

public interface IHtmlContract {
    boolean isViewerNavigationEnabled();
}
