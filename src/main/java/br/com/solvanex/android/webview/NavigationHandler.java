/*
 * Receives calls from page JavaScript through its @JavascriptInterface methods. It records the
 * navigation flag and API version, and forwards each event to an optional OnNavigationListener.
 * Every bridge method returns true and skips the listener when none is set, so until
 * setOnNavigationListener is called only stored state changes.
 */
package br.com.solvanex.android.webview;

import android.webkit.JavascriptInterface;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;

public class NavigationHandler {
    /**
     * Starts enabled. Only setViewerNavigationEnabled changes it, and it can be read from both
     * Java and JavaScript.
     */
    private boolean _isViewerNavigationEnabled = true;
    private OnNavigationListener _listener;

    private String _apiVersion;
    private String _apiRevision;

    /**
     * The boolean is concatenated as literal text. For example, false yields a script that
     * dispatches false on the page's navigationChangedSignal.
     */
    public static String createNavigationChangedJavaScript(boolean isEnabled) {
        return "adobeDPS.Gesture.navigationChangedSignal.dispatch(" + isEnabled + ");";
    }

    @JavascriptInterface
    public boolean toggleNavigationUI() {
        DpsLog.i(DpsLogCategory.WEBVIEW, "Received toggleNavigationUI()");

        if(_listener != null) {
            _listener.onToggleNavigationUI();
        }

        return true;
    }

    @JavascriptInterface
    public boolean setViewerNavigationEnabled(boolean isEnabled) {
        DpsLog.i(DpsLogCategory.WEBVIEW, "Received setViewerNavigationEnabled(" + isEnabled + ") from JavaScript.");

        // State is stored before notifying, so a listener that reads isViewerNavigationEnabled
        // during the callback sees the new value.
        _isViewerNavigationEnabled = isEnabled;
        if(_listener != null) {
            _listener.onViewerNavigationChange(isEnabled);
        }

        return true;
    }

    @JavascriptInterface
    public boolean relinquishCurrentGesture() {
        DpsLog.i(DpsLogCategory.WEBVIEW, "Received relinquishCurrentGesture() from JavaScript.");

        if(_listener != null) {
            _listener.onRelinquishCurrentGesture();
        }

        return true;
    }

    @JavascriptInterface
    public boolean isViewerNavigationEnabled() {
        return _isViewerNavigationEnabled;
    }

    @JavascriptInterface
    public boolean onSetApiVersion(String version, String apiRevision) {
        // Both strings are kept as given, including null, and overwrite any earlier pair.
        _apiVersion = version;
        _apiRevision = apiRevision;

        return true;
    }

    public void setOnNavigationListener(OnNavigationListener listener) {
        _listener = listener;
    }

    /**
     * Callbacks run on the thread that invoked the bridge method, so implementations that touch
     * views must post to the UI thread.
     */
    public interface OnNavigationListener {
        // Called from background thread
        void onViewerNavigationChange(boolean isEnabled);

        void onRelinquishCurrentGesture();

        void onToggleNavigationUI();
    }
}
