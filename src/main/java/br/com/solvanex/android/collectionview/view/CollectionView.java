package br.com.solvanex.android.collectionview.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import br.com.solvanex.android.collectionview.gesture.HasOnGestureListener;
import br.com.solvanex.android.collectionview.gesture.OnGestureListener;

/**
 * The horizontal pager of one collection fragment. Entity views are children placed side by side
 * (left margin = page width x viewable index) and the pager scrolls between them. It pages through
 * the central gesture listener only: it takes the horizontal part of scrolls that started
 * horizontally, and settles on a page when the finger lifts. The controller hears when a new page
 * has settled.
 */
public class CollectionView extends FrameLayout implements HasOnGestureListener {

    /**
     * Told when the user moved the pager to another page.
     */
    public interface OnPageChangeListener {
        void onPageSelected(int page);
    }

    private static final int SETTLE_DURATION_MS = 250;
    /** px per second above which a fling turns the page. */
    private static final float FLING_VELOCITY = 800f;

    private OnPageChangeListener _pageChangeListener = null;
    private int _pageCount = 0;
    private int _currentPage = 0;
    private boolean _pagingEnabled = true;
    private ValueAnimator _settleAnimator = null;
    /** A settled page change whose notifying animation was cancelled. */
    private boolean _notifyPending = false;

    /** Axis lock of the current gesture: 0 undecided, 1 horizontal (ours), -1 vertical. */
    private int _axis = 0;
    private boolean _dragged = false;
    private int _flingDirection = 0;

    public CollectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        _pageChangeListener = listener;
    }

    public void setPageCount(int pageCount) {
        _pageCount = pageCount;
    }

    public int getCurrentPage() {
        return _currentPage;
    }

    /**
     * Collections without horizontal navigation only change page by navigation, not by swiping.
     */
    public void setPagingEnabled(boolean enabled) {
        _pagingEnabled = enabled;
    }

    /**
     * Shows the given page, animated or at once. Does not call the page change listener.
     */
    public void scrollToPage(int page, boolean animate) {
        _currentPage = page;
        int target = page * getWidth();
        cancelSettle();
        _notifyPending = false;
        if (animate && getWidth() > 0 && getScrollX() != target) {
            animateScrollTo(target, false);
        } else {
            scrollTo(target, 0);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keep the current page in view when the size changes.
        cancelSettle();
        scrollTo(_currentPage * w, 0);
    }

    /**
     * Raw touches are left to the central gesture detector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    private void cancelSettle() {
        if (_settleAnimator != null) {
            _settleAnimator.cancel();
            _settleAnimator = null;
        }
    }

    private void animateScrollTo(int targetX, final boolean notify) {
        _settleAnimator = ValueAnimator.ofInt(getScrollX(), targetX);
        _settleAnimator.setDuration(SETTLE_DURATION_MS);
        _settleAnimator.setInterpolator(new DecelerateInterpolator());
        _settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        _settleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean _cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                _cancelled = true;
                if (notify) {
                    _notifyPending = true;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!_cancelled && notify && _pageChangeListener != null) {
                    _pageChangeListener.onPageSelected(_currentPage);
                }
            }
        });
        _settleAnimator.start();
    }

    /**
     * Settles on the nearest page, or the next one in the fling direction.
     */
    private void settle() {
        int width = getWidth();
        if (width <= 0 || _pageCount <= 0) {
            return;
        }
        int page = Math.round((float) getScrollX() / width);
        if (_flingDirection != 0) {
            page = _currentPage + _flingDirection;
        }
        page = Math.max(0, Math.min(_pageCount - 1, page));
        boolean changed = page != _currentPage || _notifyPending;
        _notifyPending = false;
        _currentPage = page;
        if (getScrollX() != page * width) {
            animateScrollTo(page * width, changed);
        } else if (changed && _pageChangeListener != null) {
            _pageChangeListener.onPageSelected(page);
        }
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
            _dragged = false;
            _flingDirection = 0;
            return false;
        }

        @Override
        public OnGestureListener.ScrollDescriptor canScroll(OnGestureListener.Vector2D scrollDelta) {
            if (_axis == 0 && (scrollDelta.x != 0 || scrollDelta.y != 0)) {
                _axis = Math.abs(scrollDelta.x) > Math.abs(scrollDelta.y) ? 1 : -1;
            }
            if (_axis != 1 || !_pagingEnabled || _pageCount <= 1 || scrollDelta.x == 0) {
                return null;
            }
            return new OnGestureListener.ScrollDescriptor();
        }

        @Override
        public OnGestureListener.Vector2D allowScroll(OnGestureListener.Vector2D scrollDelta) {
            return new OnGestureListener.Vector2D(scrollDelta.x, 0);
        }

        @Override
        public OnGestureListener.Vector2D doScroll(OnGestureListener.Vector2D delta,
                OnGestureListener.Vector2D scrollDelta, OnGestureListener.ScrollDescriptor descriptor) {
            cancelSettle();
            int max = Math.max(0, (_pageCount - 1) * getWidth());
            int target = Math.max(0, Math.min(max, getScrollX() + delta.x));
            int consumed = target - getScrollX();
            scrollTo(target, 0);
            _dragged = true;
            descriptor.consumed = new OnGestureListener.Vector2D(consumed, 0);
            descriptor.delta = delta;
            return new OnGestureListener.Vector2D(consumed, 0);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (_axis != 1 || !_dragged || Math.abs(velocityX) < FLING_VELOCITY) {
                return false;
            }
            _flingDirection = velocityX < 0 ? 1 : -1;
            return true;
        }

        @Override
        public boolean onUp(MotionEvent ev) {
            // onFling comes before onUp, so the fling direction is known here.
            if (_dragged) {
                _dragged = false;
                settle();
                _flingDirection = 0;
            }
            return false;
        }
    };
}
