// Stand-in for Apache Cordova's org.apache.cordova.CordovaPlugin (the served Cordova builds need androidx);
// only the members this app calls or overrides.
package org.apache.cordova;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base of a native plug-in. PluginManager creates it through its public no-arg constructor, calls
 * initialize once, then execute for every cordova.exec from the page.
 */
public class CordovaPlugin {

    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    }

    /**
     * @return false when the action is unknown; the page then gets an INVALID_ACTION error.
     */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    /**
     * Called when the web view that owns the plug-in is destroyed.
     */
    public void onDestroy() {
    }

    /**
     * Result of an activity started through CordovaInterface.startActivityForResult.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    /**
     * Result of CordovaInterface.requestPermission(s).
     */
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
