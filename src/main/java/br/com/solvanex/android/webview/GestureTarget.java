package br.com.solvanex.android.webview;

public enum GestureTarget {
    /**
     * User interaction targeted towards the WebView.
     */
    WEBVIEW,
    /**
     * User interaction targeted towards the Central Gesture Detector.
     */
    CENTRAL,
    /**
     * Central does not know what to do yet.
     * e.g. When there are no touch events from JS who was handling events or anchor
     * tap for the viewer to navigate a link. There might be ambiguity on what to do
     * with the events. In this case, this state should be entered and events buffered
     * till the ambiguity is resolved or until forced to choose a control.
     */
    UNKNOWN
}
