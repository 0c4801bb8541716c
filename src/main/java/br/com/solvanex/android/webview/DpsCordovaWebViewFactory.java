/*
 * Builds Cordova web views for a given web view context. Each call creates a new system web view,
 * wraps it in an engine and a Cordova web view, initializes plugins and hands the plugin manager
 * to the Cordova interface. A count of active web views rises on creation and falls on release,
 * and both changes happen under the monitor of the _webViewPool stack.
 */
package br.com.solvanex.android.webview;

import android.app.Activity;
import android.content.Context;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.collectionview.DynamicContentContext;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.utils.ExtensibilityUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import java.util.ArrayList;
import java.util.Stack;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.PluginEntry;

@Singleton
public class DpsCordovaWebViewFactory {
    /**
     * Web views created minus web views released; changed only while the _webViewPool monitor is
     * held.
     */
    private int _activeWebViews = 0;
    @SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
    private final Stack<DpsSystemWebView> _webViewPool = new Stack<>();

    @Inject
    ExtensibilityUtils _extensibilityUtils;

    @Inject
    public DpsCordovaWebViewFactory(final BackgroundExecutor executor) {
    }

    /**
     * Preferences and the plugin list start empty and are replaced by config.xml values only in
     * the allowed case, so content with extensibility disabled gets a web view without plugins.
     */
    public DpsCordovaWebView createDpsCordovaWebView(DpsWebViewContext dpsWebViewContext) {
        CordovaPreferences preferences = new CordovaPreferences();
        ArrayList<PluginEntry> pluginEntries = new ArrayList<>();

        DynamicContentContext contentContext = dpsWebViewContext.getContentContext();
        // A null content context and null dynamic content both leave contentElement null, which
        // the check below treats as allowed.
        ContentElement contentElement = contentContext == null ? null : contentContext.getDynamicContent();
        CordovaInterfaceImpl cordovaInterface = new DpsCordovaInterfaceImpl(dpsWebViewContext);

        // Plugins and config.xml preferences are only loaded when extensibility is allowed
        if (contentElement == null || _extensibilityUtils.isExtensibilityEnabled(contentElement)) {
            Activity activity = dpsWebViewContext.getDpsActivity();
            ConfigXmlParser parser = new ConfigXmlParser();
            parser.parse(activity);
            preferences = parser.getPreferences();
            // The activity's intent extras become the preferences bundle, and applicationId is set
            // to the app's package name.
            preferences.setPreferencesBundle(activity.getIntent().getExtras());
            preferences.set("applicationId", MainApplication.getAppContext().getPackageName());
            pluginEntries = parser.getPluginEntries();
        }

        DpsSystemWebViewEngine engine = new DpsSystemWebViewEngine(getWebView(dpsWebViewContext), preferences);
        DpsCordovaWebView cordovaWebView = new DpsCordovaWebViewImpl(engine);

        // init runs only if the new wrapper reports that it is not yet initialized. It receives
        // the same preferences that were given to the engine.
        if (!cordovaWebView.isInitialized()) {
            cordovaWebView.init(cordovaInterface, pluginEntries, preferences);
        }

        // Called after init because init is what creates the plugin manager passed here.
        cordovaInterface.onCordovaInit(cordovaWebView.getPluginManager());

        return cordovaWebView;
    }

    public void prime(final Context context) {
    }

    /**
     * Only lowers the active count under the pool lock. Releasing the same web view twice drives
     * the count below the real number of live views.
     */
    public void releaseWebView(DpsCordovaWebView dpsWebView) {
        synchronized (_webViewPool) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "WebView Released");

            ((DpsSystemWebViewEngine) dpsWebView.getEngine()).getWebView();

            --_activeWebViews;
        }
    }

    /**
     * Always creates a fresh web view, as the log line reports, and binds it to the caller's
     * context before returning it.
     */
    private DpsSystemWebView getWebView(final DpsWebViewContext webViewContext) {
        synchronized (_webViewPool) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "WebView Created - Pool Exhausted");
            DpsSystemWebView webView = createWebView(webViewContext.getDpsActivity());
            webView.setContext(webViewContext);
            return webView;
        }
    }

    /**
     * Callers must hold the _webViewPool monitor, because _activeWebViews is incremented here
     * without its own synchronization.
     */
    private DpsSystemWebView createWebView(Context context) {
        ++_activeWebViews;

        return new DpsSystemWebView(context);
    }
}
