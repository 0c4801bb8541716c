/*
 * Cordova plugin that answers the getApplicationInfo and watchApplicationInfo actions. initialize
 * first runs the base class, which sets _dpsWebViewContext. It then injects _pushService and
 * caches the current publication and the collection activity's package info. execute reads only
 * these cached values, so it depends on initialize having run. getApplicationInfo replies with one
 * JSON object built from them, while watchApplicationInfo only keeps the callback open.
 */
package br.com.solvanex.android.extensibility.application;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.extensibility.CQMCordovaPlugin;
import br.com.solvanex.android.model.Publication;
import br.com.solvanex.android.push.PushService;

import javax.inject.Inject;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CQMApplication extends CQMCordovaPlugin {

  @Inject
  PushService _pushService;

  private PackageInfo _packageInfo = null;
  private Publication _publication = null;

  @Override
  public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    // Must come first: the base call sets _dpsWebViewContext, which the null check below reads.
    super.initialize(cordova, webView);

    // Fills the @Inject fields; without it getApplicationInfo would call getGcmToken on a null
    // _pushService.
    MainApplication.getApplication().getApplicationGraph().inject(this);
    if (_dpsWebViewContext != null) {
      CollectionContext collectionContext = _dpsWebViewContext.getCollectionContext();
      Activity collectionActivity = collectionContext.getActivity();
      _publication = collectionContext.getPublication().getCurrent();
      try {
        // Flags 0 requests no extra package data; only applicationInfo.packageName and versionName
        // are read later.
        _packageInfo = collectionActivity.getPackageManager().getPackageInfo(
            collectionActivity.getPackageName(), 0);
      } catch (PackageManager.NameNotFoundException e) {
        // On failure _packageInfo stays null, so later getApplicationInfo calls fall through to
        // the unsupported branch and return false.
        DpsLog.e(DpsLogCategory.PLUGIN_APPLICATION, "Failed to get package info.");
      }
    } else {
      DpsLog.e(DpsLogCategory.PLUGIN_APPLICATION, "_dpsWebViewContext is NULL.");
    }
  }

  @Override
  public boolean execute(String action, JSONArray args,
      final CallbackContext callbackContext) throws JSONException {
    // A null _packageInfo makes this test fail, so the call is logged as unsupported instead of
    // answered.
    if ("getApplicationInfo".equals(action) && _packageInfo != null) {
      DpsLog.v(DpsLogCategory.PLUGIN_APPLICATION, "getApplicationInfo is called");
      JSONObject result = new JSONObject();
      result.put("id", _packageInfo.applicationInfo.packageName);
      result.put("version", _packageInfo.versionName);
      result.put("runtimeVersion", MainApplication.getViewerVersion());
      // Both flags are false when no publication was cached.
      result.put("isSocialSharingEnabled", (_publication != null && _publication.isSocialSharingEnabled()));
      result.put("isAppSearchEnabled", (_publication != null && _publication.isSearchEnabled()));
      result.put("pushNotificationToken", _pushService.getGcmToken());
      callbackContext.success(result);

    } else if ("watchApplicationInfo".equals(action)) {
      DpsLog.v(DpsLogCategory.PLUGIN_APPLICATION, "watchApplicationInfo is called");
      // NO_RESULT with keepCallback set leaves the JavaScript callback registered without
      // delivering a value.
      PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
      pluginResult.setKeepCallback(true);
      callbackContext.sendPluginResult(pluginResult);
      // currently this is a null-operation; the callback is only kept alive
    } else {
      DpsLog.e(DpsLogCategory.PLUGIN_APPLICATION, "Unsupported method: %s", action);
      // Returning false tells Cordova the action was not handled.
      return false;
    }
    return true;
  }
}
