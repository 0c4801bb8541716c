/*
 * Bridge object exposed to page script in a web view: script calls openInNewWindow with a link,
 * and the link is routed by scheme either to the collection's navigation controller or to an
 * external intent handler. Touch events and scroll queries from script go straight to the
 * JavascriptEventHandler given at construction, and its canScroll answer is returned to the script
 * synchronously. The two helper fields are filled from the application graph as soon as the
 * constructor starts.
 */
package br.com.solvanex.android.webview;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.articlemodel.parser.OverlayType;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.collectionview.DynamicContentContext;
import br.com.solvanex.android.collectionview.controller.NavigationController;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.utils.ExternalIntentHandler;
import br.com.solvanex.android.utils.UriUtils;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import com.google.common.base.Strings;

import javax.inject.Inject;

public class DpsWebViewJavascriptInterface
{
    @Inject
    ExternalIntentHandler _externalIntentHandler;

    @Inject
    ThreadUtils _threadUtils;

    private JavascriptEventHandler _handler;
    private final CollectionContext _collectionContext;
    private final DynamicContentContext _contentContext;
    private String _webOverlayId;

    public DpsWebViewJavascriptInterface(CollectionContext collectionContext, DynamicContentContext contentContext, JavascriptEventHandler handler, String webOverlayId)
    {
        // Fills _externalIntentHandler and _threadUtils; openInNewWindow needs both.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        // Only the handler is checked; collectionContext must also be non-null for any non-empty
        // href, since openInNewWindow reads its navigation controller before it tests the scheme.
        if (handler == null) {
            throw new IllegalArgumentException("Handler cannot be null.");
        }

        _collectionContext = collectionContext;
        _contentContext = contentContext;
        _handler = handler;
        _webOverlayId = webOverlayId;
    }

    @JavascriptInterface
    public void openInNewWindow(String href)
    {
        // Null or empty links are ignored without logging.
        if (!Strings.isNullOrEmpty(href)){
            DpsLog.d(DpsLogCategory.WEBVIEW, "Attempt open in new window: %s", href);
            final Uri uri = Uri.parse(href);
            final NavigationController navController = _collectionContext.getNavigationController();
            if ("navto".equalsIgnoreCase(uri.getScheme())) {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        navController.handleNavToUri(uri);
                    }
                });
            } else if ("goto".equalsIgnoreCase(uri.getScheme())) {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        navController.handleGoToUri(uri);
                    }
                });
            } else if (UriUtils.isFileUri(uri) || UriUtils.isHttpUri(uri)) {
                // File and http links are passed on directly on the calling thread, not posted.
                navController.handleUri(_contentContext, uri, true);
            } else {
                // Any other scheme goes out as an intent tagged with this overlay's id; a false
                // result only produces an error log.
                if (!_externalIntentHandler.handleUriWithAnalytics(uri, _webOverlayId, OverlayType.WEBVIEW)) {
                    DpsLog.e(DpsLogCategory.WEBVIEW, "No available activity for %s", href);
                }
            }
        }
    }

    @JavascriptInterface
    public void jsEvent(String eventType, int scrollX, int scrollY, int deltaX, int deltaY, boolean consumed)
    {
        DpsLog.d(DpsLogCategory.JS_BRIDGE, "Received %s event with scrollX,Y: %d,%d deltaX,Y: %d,%d consumed: %s",
                eventType, scrollX, scrollY, deltaX, deltaY, consumed);

        _handler.onJSEvent(eventType, scrollX, scrollY, deltaX, deltaY, consumed);
    }

    @JavascriptInterface
    public boolean api15CanScroll(int scrollX, int scrollY, int deltaX, int deltaY)
    {
        return _handler.canScroll(scrollX, scrollY, deltaX, deltaY);
    }
}
