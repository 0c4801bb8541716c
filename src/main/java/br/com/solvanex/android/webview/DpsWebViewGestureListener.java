/*
 * Handles gestures for a web view. While the view is hidden, it claims the gesture and a confirmed
 * single tap starts loading its content. For a WebOverlayView whose URI is http or file, that tap
 * is also tracked as a click. A visible view claims gestures only when user interaction is
 * enabled, and its taps are not consumed.
 */
package br.com.solvanex.android.webview;

import android.view.MotionEvent;
import android.view.View;

import br.com.solvanex.android.analytics.AnalyticsTracker;
import br.com.solvanex.android.articlemodel.WebviewOverlay;
import br.com.solvanex.android.collectionview.gesture.OnGestureListener;
import br.com.solvanex.android.content.overlays.web.WebOverlayView;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.utils.UriUtils;

public class DpsWebViewGestureListener extends OnGestureListener.SimpleOnGestureListener {

    private final DpsAbstractWebView _dpsWebView;

    public DpsWebViewGestureListener(DpsAbstractWebView dpsWebView) {
        _dpsWebView = dpsWebView;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A hidden view claims the down event even when interaction is disabled, so the tap
        // sequence goes on to onSingleTapConfirmed.
        return (_dpsWebView.getView() != null)
                && (
                    _dpsWebView.getVisibility() != View.VISIBLE
                    || (_dpsWebView.isUserInteractionEnabled())
                   );
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        boolean res = false;

        // Hidden web views keep receiving taps
        if (_dpsWebView.getView() != null
                && (_dpsWebView.getVisibility() != View.VISIBLE)) {

            // The tap is consumed even if loadContent returns false. Tracking happens only when
            // loading succeeds.
            res = true;
            if (_dpsWebView.loadContent()) {
                if (_dpsWebView instanceof WebOverlayView) {
                    // track the click on the hidden WebOverlay
                    WebviewOverlay webviewOverlay = ((WebOverlayView) _dpsWebView).getArticleOverlay();
                    // Only http and file overlay URIs are tracked, and they are reported as
                    // opening in the web viewer.
                    if (UriUtils.isHttpUri(webviewOverlay.uri) || UriUtils.isFileUri(webviewOverlay.uri)) {
                        ((WebOverlayView) _dpsWebView).getTracker().trackUrlClick(webviewOverlay.uri.toString(), AnalyticsTracker.UrlDestination.IN_WEB_VIEWER);
                    }
                }
            }
        }
        return res;
    }

    // Scrolling is always allowed; the delta is passed through unchanged.
    @Override
    public OnGestureListener.Vector2D allowScroll(OnGestureListener.Vector2D scrollDelta) {
        DpsLog.d(DpsLogCategory.WEBVIEW, "WebOverlayView allowScroll [%d, %d]", scrollDelta.x, scrollDelta.y);
        return scrollDelta;
    }
}
