// Stand-in for Apache Cordova's org.apache.cordova.PluginResult (the served Cordova builds need androidx);
// only the members this app and the stand-in use.
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A plug-in's answer to one cordova.exec: a status, a message already encoded as a JavaScript
 * literal, and whether the page's callback stays registered for more results.
 */
public class PluginResult {

    /**
     * The ordinals are sent to the page; www/cordova.js knows NO_RESULT as 0 and OK as 1, every
     * other status is a failure.
     */
    public enum Status {
        NO_RESULT,
        OK,
        CLASS_NOT_FOUND_EXCEPTION,
        INVALID_ACTION,
        JSON_EXCEPTION,
        ERROR
    }

    private final int status;
    private final String encodedMessage;
    private boolean keepCallback = false;

    public PluginResult(Status status) {
        this(status, (String) null);
    }

    public PluginResult(Status status, String message) {
        this.status = status.ordinal();
        this.encodedMessage = (message == null) ? "null" : quote(message);
    }

    public PluginResult(Status status, JSONObject message) {
        this.status = status.ordinal();
        this.encodedMessage = (message == null) ? "null" : message.toString();
    }

    public PluginResult(Status status, JSONArray message) {
        this.status = status.ordinal();
        this.encodedMessage = (message == null) ? "null" : message.toString();
    }

    public PluginResult(Status status, int message) {
        this.status = status.ordinal();
        this.encodedMessage = Integer.toString(message);
    }

    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }

    public boolean getKeepCallback() {
        return keepCallback;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The message as a JavaScript literal.
     */
    public String getMessage() {
        return encodedMessage;
    }

    /**
     * A string as a JavaScript string literal. U+2028/U+2029 end lines in older JavaScript, so they
     * are escaped as well.
     */
    static String quote(String value) {
        return JSONObject.quote(value).replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }
}
