package br.com.solvanex.android.collectionview.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import br.com.solvanex.android.collectionview.gesture.HasOnGestureListener;
import br.com.solvanex.android.collectionview.gesture.OnGestureListener;

/**
 * A RecyclerView that scrolls through the central gesture listener instead of its own touch
 * handling, so the list, its cards and the horizontal CollectionView share one gesture stream.
 * It takes the vertical part of a scroll when the gesture started vertically, and reports the end
 * of a user scroll through trackScroll.
 */
public class DpsRecyclerView extends RecyclerView implements HasOnGestureListener {

    /** Axis lock of the current gesture: 0 undecided, 1 vertical (ours), -1 horizontal. */
    private int _axis = 0;
    private boolean _scrolledInGesture = false;

    public DpsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Whether the content can scroll vertically at all. Subclasses ask their layout manager.
     */
    protected boolean canScrollVertically() {
        return getLayoutManager() != null && getLayoutManager().canScrollVertically();
    }

    /**
     * Called once at the end of a gesture that scrolled this list.
     */
    protected void trackScroll() {
    }

    /**
     * Raw touches are left to the central gesture detector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return false;
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    private final OnGestureListener.SimpleOnGestureListener _gestureListener =
            new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            _axis = 0;
            _scrolledInGesture = false;
            // Touching a flinging list stops it.
            stopScroll();
            return false;
        }

        @Override
        public OnGestureListener.ScrollDescriptor canScroll(OnGestureListener.Vector2D scrollDelta) {
            if (_axis == 0 && (scrollDelta.x != 0 || scrollDelta.y != 0)) {
                _axis = Math.abs(scrollDelta.y) >= Math.abs(scrollDelta.x) ? 1 : -1;
            }
            if (_axis != 1 || scrollDelta.y == 0 || !canScrollVertically()) {
                return null;
            }
            return new OnGestureListener.ScrollDescriptor();
        }

        @Override
        public OnGestureListener.Vector2D allowScroll(OnGestureListener.Vector2D scrollDelta) {
            return new OnGestureListener.Vector2D(0, scrollDelta.y);
        }

        @Override
        public OnGestureListener.Vector2D doScroll(OnGestureListener.Vector2D delta,
                OnGestureListener.Vector2D scrollDelta, OnGestureListener.ScrollDescriptor descriptor) {
            int before = computeVerticalScrollOffset();
            scrollBy(0, delta.y);
            int consumed = computeVerticalScrollOffset() - before;
            if (consumed != 0) {
                _scrolledInGesture = true;
            }
            descriptor.consumed = new OnGestureListener.Vector2D(0, consumed);
            descriptor.delta = delta;
            // A list at its end keeps the rest for the views around it.
            return new OnGestureListener.Vector2D(0, consumed);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (_axis != 1 || !canScrollVertically()) {
                return false;
            }
            return fling(0, Math.round(-velocityY));
        }

        @Override
        public boolean onUp(MotionEvent ev) {
            if (_scrolledInGesture) {
                _scrolledInGesture = false;
                trackScroll();
            }
            return false;
        }
    };
}
