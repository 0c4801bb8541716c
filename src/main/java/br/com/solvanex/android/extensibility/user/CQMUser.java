/*
 * Exposes user sign-in state and sign-in actions to Cordova JavaScript through one plugin. execute
 * dispatches on the action name and answers most actions at once with success or an integer error
 * code. Two flows finish later, and both rely on a change handler that is registered in initialize
 * and removed in onDestroy. watchUserInfo stores a callback that the handler keeps feeding on auth
 * changes. signOut stores a callback that the handler completes once isAuthenticated turns false.
 */
package br.com.solvanex.android.extensibility.user;

import android.app.Activity;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.ViewerExceptionCode;
import br.com.solvanex.android.auth.AuthenticationModel;
import br.com.solvanex.android.auth.AuthenticationProvider;
import br.com.solvanex.android.auth.NativeAuthenticationFragment;
import br.com.solvanex.android.auth.WebViewAuthenticationFragment;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.entitlement.EntitlementException;
import br.com.solvanex.android.entitlement.EntitlementService;
import br.com.solvanex.android.extensibility.CQMCordovaPlugin;
import br.com.solvanex.android.extensibility.RateLimiter;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.utils.NetworkUtils;

import com.google.common.base.Strings;

import java.io.IOException;

import javax.inject.Inject;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CQMUser plugin.
 */
public class CQMUser extends CQMCordovaPlugin {
    /**
     * These integer codes are what JavaScript receives through callbackContext.error. Changing a
     * value changes the plugin's public contract.
     */
    private static final int UNKNOWN_ERROR = 0;
    private static final int INVALID_ARGUMENT_ERROR = 10;
    private static final int AUTHENTICATION_SUPPORT_ERROR = 11;
    private static final int INVALID_AUTHENTICATION_STATE = 12;

    private static final int NETWORK_ERROR = 41;
    private static final int QUOTA_EXCEEDED_ERROR = 42;
    private static final int UNAUTHORIZED = 43;

    /**
     * Holds the single active watcher. Each watchUserInfo call replaces it, so only the latest
     * caller gets updates, and it stays null until someone watches.
     */
    private CallbackContext _watchCallbackContext = null;

    @Inject
    EntitlementService _entitlementService;
    @Inject
    AuthenticationModel _authenticationModel;
    @Inject
    NetworkUtils _networkUtils;

    /**
     * Each action has its own limiter, so hitting the limit on setAuthToken does not block
     * refreshSignIn, and the reverse holds too.
     */
    private RateLimiter _setAuthTokenLimiter = new RateLimiter(10, 60);
    private RateLimiter _refreshSignInLimiter = new RateLimiter(10, 60);
    /**
     * A non-null value means a sign-out is in flight. The handler clears it, and while it is set,
     * further signOut calls are rejected.
     */
    private CallbackContext _signOutCallbackContext = null;

    public CQMUser() {
        // The injected fields are only usable after this line, so nothing in the constructor may
        // touch them before it.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // The subscription must exist before any watcher or sign-out relies on change events.
        // onDestroy removes this same handler instance.
        _entitlementService.getChangedSignal().add(_authenticationChangedHandler);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Stays false only for unknown actions. Known actions return true even when they report an
        // error through the callback.
        boolean result = false;

        if ("getUserInfo".equals(action)) {
            DpsLog.v(DpsLogCategory.PLUGIN_USER, "getUserInfo is called");
            JSONObject userInfo = new JSONObject();

            if (_entitlementService.isAuthenticated()) {
                userInfo.put("isAuthenticated", true);
                // The token is added only when authenticated. Otherwise the object carries just
                // isAuthenticated false, with no authToken key.
                userInfo.put("authToken", _entitlementService.getAssociatedToken());
            }
            else {
                userInfo.put("isAuthenticated", false);
            }

            callbackContext.success(userInfo);
            result = true;
        }
        else if ("watchUserInfo".equals(action)) {
            DpsLog.v(DpsLogCategory.PLUGIN_USER, "watchUserInfo is called");
            _watchCallbackContext = callbackContext;
            // NO_RESULT with keepCallback leaves the JavaScript callback open without firing it,
            // so the handler can send later results to it.
            PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);
            result = true;
        }
        else if ("launchSignInUX".equals(action)) {
            DpsLog.v(DpsLogCategory.PLUGIN_USER, "launchSignInUX is called");
            // Going offline is checked before the signed-in state, so an offline user who is
            // signed in gets NETWORK_ERROR, not INVALID_AUTHENTICATION_STATE.
            if (!_networkUtils.isOnline()) {
                callbackContext.error(NETWORK_ERROR);
            }
            else if (_authenticationModel.isSignedIn()) {
                callbackContext.error(INVALID_AUTHENTICATION_STATE);
            }
            else {
                Activity currentActivity = MainApplication.getCurrentActivity();
                if (_entitlementService.isAuthenticationUsingWebView()) {
                    WebViewAuthenticationFragment.showAuthenticationDialog(currentActivity);
                }
                else {
                    NativeAuthenticationFragment.showAuthenticationDialog(currentActivity);
                }
                // Success means the dialog was shown, not that sign-in finished. The result of the
                // sign-in arrives later through watchUserInfo.
                callbackContext.success();
            }
            result = true;
        }
        else if ("signOut".equals(action)) {
            DpsLog.v(DpsLogCategory.PLUGIN_USER, "signOut is called");
            // Rejected both when nobody is signed in and when an earlier sign-out is still
            // pending, so at most one callback waits at a time.
            if (!_authenticationModel.isSignedIn() || _signOutCallbackContext != null) {
                callbackContext.error(INVALID_AUTHENTICATION_STATE);
            }
            else {
                _signOutCallbackContext = callbackContext;
                // No reply is sent here. The stored callback is completed by the handler when
                // isAuthenticated changes to false.
                _authenticationModel.signOut();
            }
            result = true;
        }
        else if ("refreshSignIn".equals(action)) {
            DpsLog.v(DpsLogCategory.PLUGIN_USER, "refreshSignIn is called");
            if (!_networkUtils.isOnline()) {
                callbackContext.error(NETWORK_ERROR);

            } else {
                try {
                    // The limiter is consulted only when online, so offline calls return
                    // NETWORK_ERROR without calling isLimited.
                    if (_refreshSignInLimiter.isLimited()) {
                        callbackContext.error(QUOTA_EXCEEDED_ERROR);
                    }
                    else {
                        // Success is sent only after refreshAuthToken returns, and an IOException
                        // from it becomes NETWORK_ERROR.
                        _entitlementService.refreshAuthToken();
                        callbackContext.success();
                    }
                }
                catch (IOException ex) {
                    callbackContext.error(NETWORK_ERROR);
                }
            }
            result = true;
        }
        else if ("setAuthToken".equals(action)) {
            DpsLog.v(DpsLogCategory.PLUGIN_USER, "setAuthToken is called");
            // A missing first argument throws JSONException out of execute instead of returning
            // INVALID_ARGUMENT_ERROR.
            String identityToken = args.getString(0);
            // Checks run in this order: empty token, then offline, then rate limit. For example,
            // an empty token while offline yields INVALID_ARGUMENT_ERROR.
            if (Strings.isNullOrEmpty(identityToken)) {
                callbackContext.error(INVALID_ARGUMENT_ERROR);
            }
            else if (!_networkUtils.isOnline()) {
                callbackContext.error(NETWORK_ERROR);
            }
            else if (_setAuthTokenLimiter.isLimited()) {
                callbackContext.error(QUOTA_EXCEEDED_ERROR);
            }
            else {
                try {
                    _entitlementService.authenticateWithToken(identityToken);
                    callbackContext.success();
                }
                catch (IOException ioEx) {
                    callbackContext.error(NETWORK_ERROR);
                }
                catch (EntitlementException entEx) {
                    // Maps entitlement errors to plugin codes. UNAUTHORIZED gives 43, BAD_RESPONSE
                    // gives 11, NETWORK_UNAVAILABLE gives 41, and UNKNOWN_ERROR or any other code
                    // gives 0.
                    if (entEx.getErrorCode() == ViewerExceptionCode.UNAUTHORIZED) {
                        callbackContext.error(UNAUTHORIZED);
                    }
                    else if (entEx.getErrorCode() == ViewerExceptionCode.BAD_RESPONSE) {
                        callbackContext.error(AUTHENTICATION_SUPPORT_ERROR);
                    }
                    else if (entEx.getErrorCode() == ViewerExceptionCode.UNKNOWN_ERROR) {
                        callbackContext.error(UNKNOWN_ERROR);
                    }
                    else if (entEx.getErrorCode() == ViewerExceptionCode.NETWORK_UNAVAILABLE) {
                        callbackContext.error(NETWORK_ERROR);
                    }
                    else {
                        callbackContext.error(UNKNOWN_ERROR);
                    }
                }
            }
            result = true;
        }
        else {
            DpsLog.e(DpsLogCategory.PLUGIN_USER, "Unsupported method: %s", action);
        }

        return result;
    }

    @Override
    public void onDestroy() {
        _entitlementService.getChangedSignal().remove(_authenticationChangedHandler);
    }

    /**
     * Turns entitlement property changes into userInfo objects for the watcher. Only the
     * isAuthenticated and authTokenChanged properties lead to a dispatch.
     */
    private final Signal.Handler<PropertyChange<AuthenticationProvider>> _authenticationChangedHandler = new Signal.Handler<PropertyChange<AuthenticationProvider>>() {
        public void onDispatch(PropertyChange<AuthenticationProvider> signal) {
            try {
                boolean dispatch = false;
                JSONObject userInfo = new JSONObject();

                if (signal.getPropertyName().equals("isAuthenticated"))
                {
                    // The new value is cast to Boolean, so this property must always carry a
                    // Boolean.
                    if ((Boolean)signal.getNewValue()) {
                        userInfo.put("isAuthenticated", true);
                        userInfo.put("authToken", _entitlementService.getAssociatedToken());
                    } else {
                        userInfo.put("isAuthenticated", false);
                        userInfo.put("authToken", ""); // TODO, should be undefined?

                        // A pending signOut call is completed here, and only when the state
                        // becomes unauthenticated. Clearing the field lets a new signOut be
                        // accepted.
                        if (_signOutCallbackContext != null) {
                            _signOutCallbackContext.success();
                            _signOutCallbackContext = null;
                        }
                    }

                    dispatch = true;
                }
                else if (signal.getPropertyName().equals("authTokenChanged")) {
                    userInfo.put("isAuthenticated", _entitlementService.isAuthenticated());
                    // The token comes from the signal's new value rather than from the service.
                    // isAuthenticated is read live from the service.
                    userInfo.put("authToken", signal.getNewValue());

                    dispatch = true;
                }

                if (dispatch) {
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, userInfo);
                    // keepCallback keeps the watcher open for further events. Without it the
                    // JavaScript side would receive only this one update.
                    pluginResult.setKeepCallback(true);
                    if (_watchCallbackContext != null) {
                        _watchCallbackContext.sendPluginResult(pluginResult);
                    }
                }
            }
            catch(JSONException ex) {
                DpsLog.w(DpsLogCategory.PLUGIN_USER, "JSONObject.put failed");
            }
        }
    };

}
