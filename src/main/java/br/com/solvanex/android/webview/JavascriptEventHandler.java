/*
 * Receives touch events from page script and says whether web content can scroll.
 */
package br.com.solvanex.android.webview;

public interface JavascriptEventHandler {
    void onJSEvent(String eventType, int scrollX, int scrollY, int deltaX, int deltaY, boolean consumed);
    boolean canScroll(int scrollX, int scrollY, int deltaX, int deltaY);
}
