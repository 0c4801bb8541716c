/*
 * Turns touch events reported by page script into a decision over who owns the gesture, the web
 * view or the central gesture detector, and replays the gesture into the detector when script did
 * not take it. Shared state lives on the DpsSystemWebView: its gesture target plus its buffered
 * latest down and up events, which are taken out for consumption and recycled here. Work that
 * touches the detector is posted to the main looper, so it runs on the main thread whatever thread
 * reports the event.
 */
package br.com.solvanex.android.webview;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.collectionview.gesture.DpsGestureDetector;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;

import javax.inject.Inject;

/**
 * This class handles events passed from JS side into a gesture
 * understandable by the CollectionView.Central
 */
public class JavascriptEventToViewerGesture implements JavascriptEventHandler {
    @Inject
    DpsGestureDetector _centralGestureDetector;

    private final DpsSystemWebView _webView;

    public JavascriptEventToViewerGesture(DpsSystemWebView webView) {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        this._webView = webView;
    }

    @Override
    public void onJSEvent(String eventType, int scrollX, int scrollY, int deltaX, int deltaY, final boolean consumed) {
        // With viewer navigation disabled every event is dropped, leaving the target and buffered
        // events untouched.
        if (!_webView.isViewerNavigationEnabled()) return;

        // touchstart only logs; it is not an else-if, so it falls through to checks that match
        // nothing.
        if ("touchstart".equals(eventType)) {
            DpsLog.d(DpsLogCategory.JS_BRIDGE, "Handling touchstart.");
        }

        if ("touchmove".equals(eventType)) {
            DpsLog.d(DpsLogCategory.JS_BRIDGE, "Handling touchmove. consumed? %s", consumed);

            if (consumed || canScroll(scrollX, scrollY, deltaX, deltaY)) {
                DpsLog.d(DpsLogCategory.WEBVIEW, "Setting target to WEBVIEW based on touchmove event from JS.");

                _webView.setGestureTarget(GestureTarget.WEBVIEW);
            }
            // Hand-off to central happens only while ownership is undecided; a move that just set
            // WEBVIEW above skips this when the target reads back as set.
            if (!consumed && _webView.getGestureTarget() == GestureTarget.UNKNOWN) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        MotionEvent downEvent = _webView.retrieveLatestDownEventForConsumption();
                        // Checked on the main thread when the runnable runs, because the
                        // detector's pointer state can change between posting and running.
                        if (_centralGestureDetector.isDpsHandlingPointer()) {
                            DpsLog.d(DpsLogCategory.JS_BRIDGE, "Sending move to central");
                            _webView.setGestureTarget(GestureTarget.CENTRAL);

                            if (downEvent != null) {
                                // Moves the event to its raw screen coordinates before the
                                // detector sees it; it is recycled afterwards because it was taken
                                // for consumption and must not be used again.
                                downEvent.setLocation(downEvent.getRawX(), downEvent.getRawY());
                                DpsLog.d(DpsLogCategory.JS_BRIDGE, "Now sending MotionEvent[%d] w/ action=%d. [%f, %f], RAW: [%f, %f]",
                                        downEvent.hashCode(),
                                        downEvent.getAction(),
                                        downEvent.getX(),
                                        downEvent.getY(),
                                        downEvent.getRawX(),
                                        downEvent.getRawY());
                                _centralGestureDetector.onTouchEvent(downEvent);
                                downEvent.recycle();
                            }

                            // Synthetic move at the web view's latest touch point, with zero down
                            // and event times and no meta state.
                            MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, _webView.getLatestX(), _webView.getLatestY(), 0);
                            DpsLog.d(DpsLogCategory.JS_BRIDGE, "Now sending MotionEvent[%d] w/ action=%d. [%f, %f], RAW: [%f, %f]",
                                    event.hashCode(),
                                    event.getAction(),
                                    event.getX(),
                                    event.getY(),
                                    event.getRawX(),
                                    event.getRawY());
                            _centralGestureDetector.onTouchEvent(event);

                            // A cancel copy tells the web view to end its own touch sequence now
                            // that central owns the gesture.
                            MotionEvent cancelEvent = MotionEvent.obtain(event);
                            cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                            _webView.consumeTouchEvent(cancelEvent);
                            cancelEvent.recycle();

                            event.recycle();
                        } else {
                            DpsLog.d(DpsLogCategory.JS_BRIDGE, "WAS going to send move to central, but am too late.");
                        }
                    }
                });
            }
        }
        else if ("touchend".equals(eventType) || "touchcancel".equals(eventType) || "touchleave".equals(eventType)) {
            DpsLog.d(DpsLogCategory.JS_BRIDGE, "Handling touchend so resetting. consumed? %s", consumed);

            // Reset state
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Forward events to central if JS did not consume them
                    if (!consumed && _webView.getGestureTarget() != GestureTarget.WEBVIEW) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                MotionEvent downEvent = _webView.retrieveLatestDownEventForConsumption();
                                if (downEvent != null) {
                                    downEvent.setLocation(downEvent.getRawX(), downEvent.getRawY());
                                    _centralGestureDetector.onTouchEvent(downEvent);
                                    downEvent.recycle();
                                }

                                MotionEvent latestUpEvent = _webView.retrieveLatestUpEventForConsumption();
                                if (latestUpEvent != null) {
                                    latestUpEvent.setLocation(latestUpEvent.getRawX(), latestUpEvent.getRawY());
                                    _centralGestureDetector.onTouchEvent(latestUpEvent);
                                    latestUpEvent.recycle();
                                }
                            }
                        });
                    } else {
                        // WebView handled the event, so send central a cancel
                        MotionEvent latestUpEvent = _webView.retrieveLatestUpEventForConsumption();
                        // The up event becomes a cancel so central drops the gesture rather than
                        // completing it.
                        if (latestUpEvent != null) {
                            latestUpEvent.setAction(MotionEvent.ACTION_CANCEL);
                            DpsLog.d(DpsLogCategory.JS_BRIDGE, "Now sending MotionEvent[%d] w/ action=%d. [%f, %f], RAW: [%f, %f]",
                                    latestUpEvent.hashCode(),
                                    latestUpEvent.getAction(),
                                    latestUpEvent.getX(),
                                    latestUpEvent.getY(),
                                    latestUpEvent.getRawX(),
                                    latestUpEvent.getRawY());
                            _centralGestureDetector.onTouchEvent(latestUpEvent);
                            latestUpEvent.recycle();
                        }
                    }
                }
            });
        }
    }

    /**
     * Direction comes from the integer slope of deltaY over deltaX, sign dropped: deltaX 3, deltaY
     * 2 gives 0, horizontal; deltaX 2, deltaY 3 gives 1, vertical; deltaX 0 counts as vertical via
     * Integer.MAX_VALUE. Scrolling is allowed along the dominant axis only when isOffsetX or
     * isOffsetY is true for it and both scroll and delta on it are positive.
     */
    @Override
    public boolean canScroll(int scrollX, int scrollY, int deltaX, int deltaY) {
        // Below a slope of 1 the horizontal movement is dominant, otherwise the vertical one
        final int SLOPE = 1;

        int slopeXY;
        if(deltaX!=0) {
            // Integer division truncates, so deltaX 4, deltaY 7 gives 1 and still counts as
            // vertical, while deltaX -4, deltaY -1 gives 0.
            slopeXY=Math.abs(deltaY/deltaX);
        } else {
            slopeXY=Integer.MAX_VALUE;
        }

        boolean canScroll = false;
        if ((slopeXY < SLOPE && _webView.isOffsetX() && scrollX > 0 && deltaX > 0)
                || (slopeXY >= SLOPE && _webView.isOffsetY() && scrollY > 0 && deltaY > 0)) {
            canScroll = true;
        }

        // Special case to handle vertical scrolling in ArticleView
        else if (_webView.getWebViewType() == IDpsWebViewSetting.WebViewType.ARTICLE) {
            // Article views scroll whenever vertical movement strictly dominates, whatever the
            // offsets or signs; equal magnitudes such as 3 and 3 give false.
            if (Math.abs(deltaY) > Math.abs(deltaX)) {
                canScroll = true;
            } else {
                canScroll = false;
            }
        }

        return canScroll;
    }
}
