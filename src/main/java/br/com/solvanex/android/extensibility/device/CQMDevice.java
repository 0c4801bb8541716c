/*
 * Cordova plugin whose single action, getDeviceInfo, replies with a JSON object whose class field
 * is "Tablet" or "Phone", according to MainApplication.isTablet(). Any other action returns false
 * as unhandled.
 */
package br.com.solvanex.android.extensibility.device;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.extensibility.CQMCordovaPlugin;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CQMDevice extends CQMCordovaPlugin {



  @Override
  public boolean execute(String action, JSONArray args,
      final CallbackContext callbackContext) throws JSONException {
    if ("getDeviceInfo".equals(action)) {
      JSONObject result = new JSONObject();
      result.put("class", MainApplication.isTablet() ? "Tablet" : "Phone");
      callbackContext.success(result);
    } else {
      return false;
    }

    return true;
  }
}
