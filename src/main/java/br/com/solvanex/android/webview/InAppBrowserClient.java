/*
 * Web view client that, for dynamic content, rewrites shared-resource links to local files and
 * serves those files itself, keeps the web view from loading links that cannot be resolved, and
 * runs the page's window.onAppear function after a load. A flag shared by onPageStarted and
 * onPageFinished limits that script to one run per page start, even when several finished
 * callbacks arrive.
 */
package br.com.solvanex.android.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.model.DynamicContent;
import br.com.solvanex.android.model.SharedResource;
import br.com.solvanex.android.utils.NetworkUtils;
import br.com.solvanex.android.utils.SharedResourceUtils;
import br.com.solvanex.android.utils.UriUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class InAppBrowserClient extends WebViewClient {
    @Inject
    NetworkUtils _networkUtils;
    @Inject
    SharedResourceUtils _sharedResourceUtils;

    private final ContentElement _contentElement;
    private final Map<String, SharedResource> _sharedResources;
    /**
     * Starts true so the first finished page dispatches onAppear even if no page start was seen.
     */
    private final AtomicBoolean _canDispatchOnAppear = new AtomicBoolean(true);

    public InAppBrowserClient(ContentElement element, Map<String, SharedResource> sharedResources){
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _contentElement = element;
        _sharedResources = sharedResources;
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri newUri = Uri.parse(url);
        // Only dynamic content has shared resources to map; other elements are checked as parsed.
        if (_contentElement instanceof DynamicContent) {
            newUri = _sharedResourceUtils.convertSharedResourceUri((DynamicContent)_contentElement, _sharedResources, Uri.parse(url));
        }

        boolean overrideUrlLoading;
        // Returning true stops the web view from loading the link, so unresolvable links stay on
        // the current page while resolvable ones load normally.
        if (!UriUtils.isResolvableUri(newUri, _networkUtils)) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading TRUE for: %s", url);
            overrideUrlLoading = true;
        }
        else {
            DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading FALSE for: %s", url);
            overrideUrlLoading = false;
        }

        return overrideUrlLoading;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse response = null;
        if (_contentElement instanceof DynamicContent) {
            Uri uri = Uri.parse(url);
            Uri newUri = _sharedResourceUtils.convertSharedResourceUri((DynamicContent)_contentElement, _sharedResources, uri);
            // Identity comparison: any object other than the one passed in counts as converted,
            // and the converted URI's path is opened as a local file.
            if (newUri != uri) {
                String mimeType = _sharedResourceUtils.getMimeType(newUri.toString());
                try {
                    File file = new File(newUri.getPath());
                    InputStream inputStream = new FileInputStream(file);
                    if (inputStream != null) {
                        response = new WebResourceResponse(mimeType, "UTF-8", inputStream);
                    }
                } catch (FileNotFoundException e) {
                    // On a missing file the response stays null, so the web view makes its own
                    // request.
                    DpsLog.e(DpsLogCategory.WEBVIEW, "shouldInterceptRequest file not found: %s", newUri.toString());
                }
            }
        }
        return response;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // compareAndSet lets only the first finished callback after a start run the script, even
        // across threads.
        if (_canDispatchOnAppear.compareAndSet(true, false)) {
            // The guard makes the script do nothing on pages without an onAppear function.
            String js = "(function() {\n"
                            + "    if (window.onAppear) { window.onAppear(); }\n"
                            + "})();";
            view.evaluateJavascript(js, null);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        _canDispatchOnAppear.set(true);
    }
}
