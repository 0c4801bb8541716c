/*
 * Chrome client for the Cordova system engine that routes page console output to the app log by
 * severity and handles JavaScript alerts. Console messages are always reported as handled. While
 * _jsAlertsEnabled keeps its initial false value, alerts are confirmed immediately without showing
 * a dialog.
 */
package br.com.solvanex.android.webview;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebView;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;

import org.apache.cordova.engine.SystemWebChromeClient;

public class DpsSystemWebChromeClient extends SystemWebChromeClient {
    private boolean _jsAlertsEnabled = false;

    public DpsSystemWebChromeClient(final DpsSystemWebViewEngine parentEngine) {
        super(parentEngine);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        String formatString = "%s\n    at %s:%s";
        if (ConsoleMessage.MessageLevel.ERROR.equals(consoleMessage.messageLevel())) {
            DpsLog.e(DpsLogCategory.WEBVIEW, formatString, consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber());
        } else if (ConsoleMessage.MessageLevel.LOG.equals(consoleMessage.messageLevel())) {
            DpsLog.i(DpsLogCategory.WEBVIEW, formatString, consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber());
        } else if (ConsoleMessage.MessageLevel.WARNING.equals(consoleMessage.messageLevel())) {
            DpsLog.w(DpsLogCategory.WEBVIEW, formatString, consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber());
        } else {
            DpsLog.d(DpsLogCategory.WEBVIEW, formatString, consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber());
        }

        // Returning true marks the message as handled by this client, so the WebView does not log
        // it itself.
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        DpsLog.i(DpsLogCategory.JS_BRIDGE, "Message from JS: \"%s\"", message);

        // When alerts are enabled, returning false leaves the WebView to show its default alert
        // dialog.
        if (!_jsAlertsEnabled) {
            //result blocks interaction with the web view until it is confirmed or cancelled
            result.confirm();
            return true;
        } else {
            return false;
        }
    }


}
