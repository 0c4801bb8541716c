/*
 * A GestureDetector that first feeds every touch event to a scale detector. While a two-pointer
 * scale is in progress, it consumes the event without passing it to the base detector, so scroll
 * and fling callbacks pause during a pinch. It tracks whether a pointer is down and a scaling flag
 * that a main-looper handler clears 100 ms after the pointer lifts. It also keeps a weakly held,
 * synchronized set of views in motion, which reset() clears together with the listener.
 */
package br.com.solvanex.android.collectionview.gesture;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Listens for both scale and move events suppressing move events that
 * appear to be intended as scale events.
 */
@Singleton
public class DpsGestureDetector extends GestureDetector {
    private DpsGestureListener _gestureListener;
    private DpsScaleGestureDetector _scaleGestureDetector;
    private boolean _dpsHandlingPointer = false;

    private boolean _isScaling = false;

    private final Handler _handler = new Handler(Looper.getMainLooper());

    // Views currently in motion, held weakly.
    private final Set<View> _viewsInMotion = Collections.newSetFromMap(
            new WeakHashMap<View, Boolean>());

    @Inject
    public DpsGestureDetector(Context context, DpsGestureListener listener) {
        super(context, listener);

        if (listener == null)
            throw new IllegalArgumentException("Listener must not be null.");

        // Disabled so that holding a finger still never fires onLongPress.
        setIsLongpressEnabled(false);

        _gestureListener = listener;
        // The scale detector reports to the same listener, so one object receives both scale and
        // move callbacks.
        _scaleGestureDetector = new DpsScaleGestureDetector(context, _gestureListener);
    }

    /**
     * Posted on lift and removed on the next down. This stops a reset left over from the previous
     * gesture from clearing the flag during a scale that starts within 100 ms.
     */
    private Runnable _resetIsScaling = new Runnable() {
        @Override
        public void run() {
            _isScaling = false;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean handled = false;

        // always feed into scale gesture detector so that it
        // can provide us context
        _scaleGestureDetector.onTouchEvent(e);

        // Scale detection requires 2 pointers.
        if (_scaleGestureDetector.isInProgress() &&
            e.getPointerCount() == 2)
        {
            _isScaling = true;
            handled = true;
        }

        else {
            handled |= super.onTouchEvent(e);
        }

        int action = e.getActionMasked();

        final Handler handler = _handler;

        if (action == MotionEvent.ACTION_DOWN) {
            // A new gesture starts with the pointer marked as handled and no scaling, whatever the
            // previous gesture left behind.
            _dpsHandlingPointer = true;
            _isScaling = false;
            handler.removeCallbacks(_resetIsScaling);
        }
        else if (action == MotionEvent.ACTION_UP) {
            // onUp runs on every lift, including the end of a pinch, and its result is OR'd into
            // the return value.
            handled |= _gestureListener.onUp(e);
            _dpsHandlingPointer = false;

            // Keep the scaling state for a short while after the pointer lifts.
            handler.postDelayed(_resetIsScaling, 100);
        }
        else if (action == MotionEvent.ACTION_CANCEL) {
            // A cancel clears only the pointer flag. _isScaling keeps its value until the next
            // down or an already pending reset.
            _dpsHandlingPointer = false;
        }

        return handled;
    }

    public boolean isDpsHandlingPointer() {
        return _dpsHandlingPointer;
    }

    /**
     * Other code can override the flag between events. The next down, up or cancel overwrites it
     * again.
     */
    public void setDpsHandlingPointer(boolean newValue) {
        _dpsHandlingPointer = newValue;
    }

    public boolean isScaling() {
        return _isScaling;
    }

    public void addViewInMotion(View view) {
        // The set is built on a WeakHashMap, so views are dropped once they are garbage-collected.
        // All access is synchronized on the set itself.
        synchronized (_viewsInMotion) {
            _viewsInMotion.add(view);
        }
    }

    public void removeViewInMotion(View view) {
        synchronized (_viewsInMotion) {
            _viewsInMotion.remove(view);
        }
    }

    public void reset() {
        synchronized (_viewsInMotion) {
            _viewsInMotion.clear();
        }
        // The listener is reset after the set is cleared and outside the lock.
        _gestureListener.reset();
    }
}
