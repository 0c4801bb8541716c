/*
 * An image button that, when clicked, has the injected MemoryManager drop its cached lifecycle
 * windows and then passes the click to every listener added through addOnClickListener. The
 * constructor injects the field from the application graph before installing the click handler
 * that uses it. While custom gestures are enabled, onTouchEvent ignores raw touches and clicks
 * arrive only through the gesture listener's single tap, which calls performClick. When they are
 * disabled, the normal ImageView touch path produces the click.
 */
package br.com.solvanex.android.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.collectionview.gesture.HasOnGestureListener;
import br.com.solvanex.android.collectionview.gesture.OnGestureListener;
import br.com.solvanex.android.content.MemoryManager;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class InvalidateLifecycleButton extends ImageView implements HasOnGestureListener {

    @Inject
    MemoryManager _memoryManager;

    private boolean _customGesturesEnabled = true;

    /**
     * Callers register here because the constructor takes the view's single OnClickListener slot;
     * calling setOnClickListener again would replace the invalidation step.
     */
    private final List<OnClickListener> _clickListeners = new ArrayList<OnClickListener>();

    public InvalidateLifecycleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        MainApplication.getApplication().getApplicationGraph().inject(this);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Free all cached LifecycleWindows
                _memoryManager.onLifecycleWindowsInvalidated();

                // Notify the registered click listeners.
                for (OnClickListener listener : _clickListeners) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void addOnClickListener(View.OnClickListener listener) {
        _clickListeners.add(listener);
    }

    public void setCustomGesturesEnabled(boolean enabled) {
        _customGesturesEnabled = enabled;
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return performClick();
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // False leaves the touch unconsumed by the view itself, so with custom gestures on, a tap
        // becomes a click only via _gestureListener.
        return _customGesturesEnabled ? false : super.onTouchEvent(ev);
    }

}
