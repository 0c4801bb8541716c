/*
 * Extends Cordova's SystemWebViewClient for a content WebView. It maps shared-resource URIs to
 * local files, serves plugin JavaScript from app assets, sends navto and goto URIs to the
 * collection's NavigationController on the UI thread, and injects bridge scripts once a page has
 * loaded. The constructor pulls its helpers from the application graph before it reads
 * _extensibilityUtils and _deviceUtils, so that injection has to come first. onScaleChanged
 * records the scale the page reports, and the two scale getters read it back. dispatchOnAppear and
 * dispatchOnDisappear run page-defined hooks when they exist.
 */
package br.com.solvanex.android.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.collectionview.DynamicContentContext;
import br.com.solvanex.android.collectionview.controller.NavigationController;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.ExtensibilityUtils;
import br.com.solvanex.android.utils.NetworkUtils;
import br.com.solvanex.android.utils.SharedResourceUtils;
import br.com.solvanex.android.utils.UriUtils;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.google.common.io.Closer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import javax.inject.Inject;

import org.apache.cordova.engine.SystemWebViewClient;

public class DpsSystemWebViewClient extends SystemWebViewClient{

    @Inject NetworkUtils _networkUtils;
    @Inject SharedResourceUtils _sharedResourceUtils;
    @Inject DpsPluginJSInterceptor _dpsPluginJSInterceptor;
    @Inject ExtensibilityUtils _extensibilityUtils;
    @Inject ThreadUtils _threadUtils;
    @Inject DeviceUtils _deviceUtils;

    /**
     * May be null; shouldOverrideUrlLoading and shouldInterceptRequest then skip navto and goto
     * handling.
     */
    private final CollectionContext _collectionContext;
    /**
     * When this is null, shared-resource mapping is skipped and shouldInterceptRequest only runs
     * the extensibility path.
     */
    private final DynamicContentContext _contentContext;
    /**
     * Picks the asset folder for the injected scripts, and whether the early bridge script runs at
     * all.
     */
    private final boolean _isMigrated;
    private final boolean _extensibilityEnabled;

    /**
     * NaN means no scale has been reported yet. The first onScaleChanged call replaces it and
     * later calls leave it alone.
     */
    private float _initialScaleFactor = Float.NaN;
    /**
     * The constructor starts this at the device density, so getScaleFactor never returns NaN.
     */
    private float _scaleFactor = Float.NaN;

    public DpsSystemWebViewClient(DpsSystemWebViewEngine webViewEngine, CollectionContext collectionContext, DynamicContentContext contentContext, boolean isMigrated) {
        super(webViewEngine);

        // Fills the @Inject fields through the inject adapter. The two lines below would throw a
        // NullPointerException if they ran before this call.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _collectionContext = collectionContext;
        _contentContext = contentContext;
        _isMigrated = isMigrated;

        // With no content context, extensibility counts as enabled. Otherwise the dynamic content
        // decides, once per client.
        _extensibilityEnabled = (_contentContext != null) ? _extensibilityUtils.isExtensibilityEnabled(_contentContext.getDynamicContent()) : true;

        _scaleFactor = _deviceUtils.getDeviceDensity();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean res = false;
        Uri newUri = Uri.parse(url);
        if (null != _contentContext) {
            newUri = _sharedResourceUtils.convertSharedResourceUri(_contentContext.getDynamicContent(), _contentContext.getSharedResources(), Uri.parse(url));
        }
        // If the (possibly mapped) URI is resolvable and extensibility is on, Cordova's default
        // decides. If extensibility is off, res stays false and only the navto and goto checks
        // below can claim the URL.
        if (!UriUtils.isResolvableUri(newUri, _networkUtils)) {
            // Always tell the WebView that we will be handling the URI, otherwise
            // the WebView might attempt to handle it itself.
            res = true;
        } else if (_extensibilityEnabled) {
            res = super.shouldOverrideUrlLoading(view, newUri.toString());
        }

        if( !res && (_collectionContext != null) ) {
            final NavigationController navController = _collectionContext.getNavigationController();
            // The scheme is read from the original url rather than the mapped URI, so a navto or
            // goto link is recognised even when the shared-resource mapping changed it.
            final Uri uriToOverride = Uri.parse(url);

            if( "navto".equalsIgnoreCase(uriToOverride.getScheme())){
                // run it on the UI thread
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        navController.handleNavToUri(uriToOverride);
                    }
                });
                // Returning true stops the WebView from loading the navto URI itself. The
                // navigation runs later on the UI thread, not before this method returns.
                res = true;
            }

            if( "goto".equalsIgnoreCase(uriToOverride.getScheme())){
                // run it on the UI thread
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        navController.handleGoToUri(uriToOverride);
                    }
                });
                res = true;
            }

        }

        DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading %b for: %s",res,url);
        return res;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest (WebView view, String request) {
        WebResourceResponse response = null;
        if (_extensibilityEnabled) {
            response = super.shouldInterceptRequest(view, request);
            if (null != response) {
                return response;
            }
            // getFileExtensionFromUrl gives an empty string when there is no extension, so only
            // URLs ending in .js reach the plugin lookup.
            if (MimeTypeMap.getFileExtensionFromUrl(request).equalsIgnoreCase("js")) {
                String assetPath = _dpsPluginJSInterceptor.getPluginJSAssetPath(request);
                if (null != assetPath) {
                    try {
                        String mimeType = _sharedResourceUtils.getMimeType(assetPath);
                        InputStream is = view.getContext().getAssets().open(assetPath);
                        // The asset stream goes to the WebView, which reads it. It returns early,
                        // so the no-cache header below is not added.
                        response = new WebResourceResponse(mimeType, "UTF-8", is);

                        return response;
                    } catch (IOException e) {
                        // A missing plugin asset only logs. The request then falls through to the
                        // shared-resource handling below.
                        DpsLog.e(DpsLogCategory.PLUGIN,"%s is NOT loaded",assetPath);
                    }
                }
            }
        }

        // Without a content context there is nothing to map, so null is returned even if the steps
        // above tried and failed.
        if(null == _contentContext) {
            DpsLog.e(DpsLogCategory.WEBVIEW, "shouldInterceptRequest invalid ContentElement type.");
            response = null;
        } else {
            final NavigationController navController = (_collectionContext != null) ? _collectionContext.getNavigationController() : null;
            final Uri uri = Uri.parse(request);

            // Unlike shouldOverrideUrlLoading, a navto or goto request here is dispatched but not
            // blocked. The shared-resource mapping below still runs for it.
            if( navController != null && "navto".equalsIgnoreCase(uri.getScheme())){
                // run it on the UI thread
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        navController.handleNavToUri(uri);
                    }
                });
            }

            if( navController != null && "goto".equalsIgnoreCase(uri.getScheme())){
                // run it on the UI thread
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        navController.handleGoToUri(uri);
                    }
                });
            }

            Uri newUri = _sharedResourceUtils.convertSharedResourceUri(_contentContext.getDynamicContent(), _contentContext.getSharedResources(), uri);
            // This is a reference comparison. Only a Uri object different from the one passed in
            // counts as mapped; getting the same instance back leaves response null.
            if (newUri != uri) {
                String mimeType = _sharedResourceUtils.getMimeType(newUri.toString());
                InputStream is = null;

                // Find the actual path
                try {
                    // The mapped URI's path is opened as a local file. For example, a mapped file
                    // URI for a stylesheet is read from disk and typed by getMimeType.
                    File file = new File(newUri.getPath());
                    is = new BufferedInputStream(new FileInputStream(file));
                    if (null != is) {
                        response = new WebResourceResponse(mimeType, "UTF-8", is);
                    }
                } catch (FileNotFoundException e) {
                    DpsLog.e(DpsLogCategory.WEBVIEW, "shouldInterceptRequest file not found: %s", newUri.toString());
                }
            }

            // Prevent resources from being cached
            if (null != response && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Only shared-resource file responses get this far, because the Cordova and
                // plugin-asset responses returned earlier. setResponseHeaders exists only from
                // Lollipop on, hence the version check.
                try {
                    HashMap<String, String>  headersMap = new HashMap<>();
                    headersMap.put("Cache-Control", "no-store, no-cache, must-revalidate, max-age=0");
                    response.setResponseHeaders(headersMap);
                } catch (IllegalStateException e) {
                    DpsLog.e(DpsLogCategory.WEBVIEW, e, "Unable to set response header to prevent resource caching.");
                }
            }
        }

        return response;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Only adds a log line; the error handling stays with Cordova.
        DpsLog.e(DpsLogCategory.WEBVIEW, "Received Error [\"%d: %s\"] for url: %s",errorCode, description,failingUrl);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onPageStarted(WebView webView,String url,Bitmap bitmap){
        super.onPageStarted(webView, url, bitmap);

        // about:blank loads are skipped, so neither the log line nor the script injection happens
        // for blank pages.
        if (!url.equals("about:blank")) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "onPageStarted for url: %s", url);
            // insert the adobe_event_bridge as early in the page load lifecycle as possible
            if (_isMigrated) {
                String prefix = (_isMigrated ? "webview_migrated" : "webview_jupiter");
                // The early bridge script is read from the migrated asset folder and run when the
                // page starts, ahead of the scripts added in onPageFinished.
                String file = readFile(webView, prefix + File.separator + "adobe_event_bridge_early.js");
                injectJavascript(webView, file);
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        DpsLog.d(DpsLogCategory.WEBVIEW, "onPageFinished for url: %s",url);

        // For a real page, three scripts are evaluated in order, and then the WebView is told the
        // page has finished. The cast assumes this client is attached only to a DpsSystemWebView.
        if (!url.equals("about:blank")) {

            // Migrated content uses the webview_migrated folder and all other content uses
            // webview_jupiter, for the first two scripts.
            String prefix = (_isMigrated ? "webview_migrated" : "webview_jupiter");

            String file = readFile(view, prefix + File.separator + "adobe_event_bridge.js");
            injectJavascript(view, file);

            // insert the walk through dom utility function
            file = readFile(view, prefix + File.separator +"adobedps_walk_dom_elements.js");
            injectJavascript(view, file);

            // The new-windows script comes from a shared folder, whatever the migrated flag is.
            file = readFile(view, "webview_shared/adobedps_new_windows.js");
            injectJavascript(view, file);

            ((DpsSystemWebView) view).onPageFinished();
        }
    }

    /**
     * call onAppear if it exists
     */
    public void dispatchOnAppear(WebView view) {
        // The wrapper checks for window.onAppear first, so pages that don't define it are left
        // untouched.
        String appearJS =
            "(function() {\n" +
            "    if (window.onAppear) { window.onAppear(); }\n" +
            "})();";
        injectJavascript(view, appearJS);
    }

    /**
     * call onDisappear if it exists
     */
    public void dispatchOnDisappear(WebView view) {
        // Same guard as dispatchOnAppear, for window.onDisappear.
        String appearJS =
            "(function() {\n" +
            "    if (window.onDisappear) { window.onDisappear(); }\n" +
            "})();";
        injectJavascript(view, appearJS);
    }

    /**
     * Called when the scale of the WebView changes.
     *
     * The first scale received is kept as the initial scale factor.
     *
     * @param view the WebView whose scale changed
     * @param oldScale the last scale measurement
     * @param newScale the current scale factor
     */
    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale){
        // The hash code tells apart the log lines of clients that are alive at the same time.
        DpsLog.d(DpsLogCategory.WEBVIEW, "[%s] DpsSystemWebViewClient onScaleChanged(%s, %s) _initialScaleFactor = %s",this.hashCode(), oldScale, newScale, _initialScaleFactor);

        // Example: with a device density of 2.0, the first callback with newScale 2.625 sets both
        // fields to 2.625. A later 3.0 only changes _scaleFactor.
        if(Float.isNaN(_initialScaleFactor)){
            _initialScaleFactor = newScale;
        }

        _scaleFactor = newScale;
    }

    /**
     * Get the scale of the page.
     * 1.0 == normal scale, less than 1.0 is zoomed out, more than 1.0 is zoomed in.
     */
    public float getScaleFactor() {
        // Before any onScaleChanged call, this is the device density set in the constructor.
        return _scaleFactor;
    }

    /**
     * The scale of the page when it was first scaled, or the device density if no scale was reported yet.
     * @return The WebView's initial scale.
     */
    public float getInitialScaleFactor() {
        // Reads the device density fresh each time it falls back, rather than caching it.
        return Float.isNaN(_initialScaleFactor) ? _deviceUtils.getDeviceDensity() : _initialScaleFactor;
    }

    private void injectJavascript(WebView webView, String javascript) {
        // The null callback discards whatever the script returns; evaluation happens
        // asynchronously on the WebView.
        webView.evaluateJavascript(javascript, null);
    }

    /**
     * Reads an asset, given relative to the assets root, as UTF-8 text. On an IOException it logs
     * and returns null.
     */
    private String readFile(WebView webView, String file) {
        String fileAsString = null;
        final Closer closer = Closer.create();
        try {
            // The stream is registered with the Closer before it is read, so the finally block
            // closes it even when reading throws. A failure while closing is ignored.
            final InputStream in = closer.register(webView.getContext().getAssets().open(file));
            fileAsString = CharStreams.toString(new InputStreamReader(in, Charsets.UTF_8));
        } catch (final IOException e) {
            DpsLog.e(DpsLogCategory.WEBVIEW, e, "Cannot read %s", file);
        } finally {
            try {
                closer.close();
            } catch (final IOException e) {
                // Nothing to do
            }
        }
        return fileAsString;
    }

}
