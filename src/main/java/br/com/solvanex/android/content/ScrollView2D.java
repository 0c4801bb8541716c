/*
 * Scrolls a single child in both directions and zooms it by pinch, taking touch input through
 * listeners handed to the shared gesture detector. Drags and flings are clamped per axis to the
 * room the child has left, and scrollTo clamps every position to the child's bounds, with each
 * change reported to the listener as the visible rect. A pinch only changes the stored zoom and
 * tells the listener. applyZoom then measures and lays out again and scrolls so the pinch focus
 * stays fixed.
 */
package br.com.solvanex.android.content;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.collectionview.gesture.DpsGestureDetector;
import br.com.solvanex.android.collectionview.gesture.HasOnGestureListener;
import br.com.solvanex.android.collectionview.gesture.HasOnScaleGestureListener;
import br.com.solvanex.android.collectionview.gesture.OnGestureListener;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;
import br.com.solvanex.android.utils.factories.ScrollerFactory;

import javax.inject.Inject;

/**
 * Scrolls its one child in both directions and zooms it by pinch. Gestures come from the central
 * DpsGestureDetector: a scroll is taken only along an axis that can still move, so swipes at an
 * edge go on to the article pager. Zooming only reports the new zoom; the owner re-lays out the
 * child at the new size and the scroll keeps the pinch focus in place.
 */
public class ScrollView2D extends FrameLayout implements HasOnGestureListener, HasOnScaleGestureListener {

	/**
	 * Told about zoom and visible-area changes so the owner can size and load its content.
	 */
	public interface Listener {
		void onZoomChanged(float zoom, float previousZoom, boolean isFinal);

		void onVisibleRectChanged(Rect visibleRect);
	}

	@Inject ThreadUtils _threadUtils;
	@Inject DpsGestureDetector _gestureDetector;
	@Inject ScrollerFactory _scrollerFactory;

	private static final float MAX_ZOOM = 4f;

	private OverScroller _scroller;
	/**
	 * Stays in [1, MAX_ZOOM]; the view never scales its drawing by it, because the child's size is
	 * what changes.
	 */
	private float _zoom = 1f;
	private Listener _listener = null;

	public ScrollView2D(Context context, AttributeSet attrs) {
		super(context, attrs);
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_scroller = _scrollerFactory.createOverScroller(context);
	}

	public void setListener(Listener listener) {
		_listener = listener;
	}

	public float getZoom() {
		return _zoom;
	}

	/**
	 * Back to zoom 1, keeping the top-left content point.
	 */
	public void resetZoom() {
		if (_zoom != 1f) {
			final float previous = _zoom;
			_zoom = 1f;
			if (_listener != null) {
				_listener.onZoomChanged(_zoom, previous, true);
			}
			final float ratio = _zoom / previous;
			// Only the scroll is rescaled: going from zoom 2 to 1 with scroll (400, 300) moves to
			// (200, 150), the same content point at the new size, then clamped by scrollTo.
			scrollTo(Math.round(getScrollX() * ratio), Math.round(getScrollY() * ratio));
		}
	}

	public Rect getVisibleRect() {
		return new Rect(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
	}

	@Override
	protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
		// The parent's specs are ignored: a fixed layout width or height is used exactly, while
		// match or wrap (both negative) is measured unbounded, so the child's size is whatever its
		// layout params say, not this view's size.
		child.measure(childSpec(child.getLayoutParams().width), childSpec(child.getLayoutParams().height));
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec,
			int heightUsed) {
		// Sends FrameLayout's margin-aware measuring through the same rule, so margins play no
		// part in the child's size.
		measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
	}

	private static int childSpec(int size) {
		return size >= 0 ? MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			// Content narrower than the view is centred horizontally.
			final int x = Math.max(0, (getWidth() - child.getMeasuredWidth()) / 2);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
		}
		// Re-clamps the scroll, since a smaller child could leave it past the new end.
		scrollTo(getScrollX(), getScrollY());
	}

	private int getMaxScrollX() {
		return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getMeasuredWidth() - getWidth());
	}

	private int getMaxScrollY() {
		return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getMeasuredHeight() - getHeight());
	}

	@Override
	public void scrollTo(int x, int y) {
		// Every scroll, including scrollBy, flings and zoom, is clamped to [0, max] here;
		// scrollTo(-50, 5000) with a vertical max of 3000 gives (0, 3000).
		super.scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), Math.max(0, Math.min(y, getMaxScrollY())));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (_listener != null) {
			_listener.onVisibleRectChanged(getVisibleRect());
		}
	}

	@Override
	public void computeScroll() {
		// While a fling runs, each frame moves to the scroller's position and asks for another
		// frame; once it stops, this view is taken off the detector's views in motion.
		if (_scroller.computeScrollOffset()) {
			scrollTo(_scroller.getCurrX(), _scroller.getCurrY());
			postInvalidateOnAnimation();
		} else {
			_gestureDetector.removeViewInMotion(this);
		}
	}

	@Override
	public OnGestureListener getOnGestureListener() {
		return _gestureListener;
	}

	@Override
	public ScaleGestureDetector.OnScaleGestureListener getOnScaleGestureListener() {
		return _scaleListener;
	}

	/**
	 * Returns how much of delta the axis can still take: at position 250 with max 300, a delta of
	 * 100 yields 50 and a delta of -400 yields -250.
	 */
	private int consumable(int delta, int position, int max) {
		final int target = Math.max(0, Math.min(position + delta, max));
		return target - position;
	}

	private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			if (!_scroller.isFinished()) {
				// A touch stops a running fling so the content stays where the finger lands.
				_scroller.forceFinished(true);
				_gestureDetector.removeViewInMotion(ScrollView2D.this);
			}
			return false;
		}

		@Override
		public OnGestureListener.ScrollDescriptor canScroll(OnGestureListener.Vector2D scrollDelta) {
			final int dx = consumable(scrollDelta.x, getScrollX(), getMaxScrollX());
			final int dy = consumable(scrollDelta.y, getScrollY(), getMaxScrollY());
			// Null when neither axis can move; otherwise the descriptor carries only the part of
			// the delta this view can use.
			if (dx == 0 && dy == 0) {
				return null;
			}
			final OnGestureListener.ScrollDescriptor descriptor = new OnGestureListener.ScrollDescriptor();
			descriptor.delta = new OnGestureListener.Vector2D(dx, dy);
			return descriptor;
		}

		@Override
		public OnGestureListener.Vector2D doScroll(OnGestureListener.Vector2D delta, OnGestureListener.Vector2D scrollDelta,
				OnGestureListener.ScrollDescriptor descriptor) {
			final int dx = consumable(delta.x, getScrollX(), getMaxScrollX());
			final int dy = consumable(delta.y, getScrollY(), getMaxScrollY());
			// Scrolls by what the axes can take and returns that amount, also stored on the
			// descriptor; a 40-pixel drag with 10 pixels of room scrolls and reports 10.
			scrollBy(dx, dy);
			final OnGestureListener.Vector2D consumed = new OnGestureListener.Vector2D(dx, dy);
			if (descriptor != null) {
				descriptor.consumed = consumed;
			}
			return consumed;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Taken only along an axis the content can still move on.
			final boolean canX = consumable(velocityX > 0 ? -1 : 1, getScrollX(), getMaxScrollX()) != 0
					&& Math.abs(velocityX) > Math.abs(velocityY);
			// Horizontal needs a strictly larger velocity, so a diagonal tie goes to vertical.
			final boolean canY = consumable(velocityY > 0 ? -1 : 1, getScrollY(), getMaxScrollY()) != 0
					&& Math.abs(velocityY) >= Math.abs(velocityX);
			if (!canX && !canY) {
				return false;
			}
			// Velocity is negated because content follows the finger: a rightward fling lowers
			// scrollX; the bounds keep the fling inside the child.
			_scroller.fling(getScrollX(), getScrollY(), canX ? -Math.round(velocityX) : 0, canY ? -Math.round(velocityY) : 0,
					0, getMaxScrollX(), 0, getMaxScrollY());
			// The view counts as in motion until computeScroll sees the fling end or onDown stops
			// it.
			_gestureDetector.addViewInMotion(ScrollView2D.this);
			postInvalidateOnAnimation();
			return true;
		}
	};

	private final ScaleGestureDetector.OnScaleGestureListener _scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return getChildCount() > 0;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			applyZoom(_zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY(), false);
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			// Re-applies the current zoom with isFinal set, which passes the unchanged-zoom check,
			// so the listener always gets a final call.
			applyZoom(_zoom, detector.getFocusX(), detector.getFocusY(), true);
		}
	};

	private void applyZoom(float zoom, float focusX, float focusY, boolean isFinal) {
		// A pinch that would reach 6 stops at 4, and a non-final call that changes nothing after
		// clamping returns early.
		zoom = Math.max(1f, Math.min(zoom, MAX_ZOOM));
		final float previous = _zoom;
		if (zoom == previous && !isFinal) {
			return;
		}
		_zoom = zoom;
		// The focus is in screen coordinates; make it local to this view.
		final int[] location = new int[2];
		getLocationOnScreen(location);
		final float localX = focusX - location[0];
		final float localY = focusY - location[1];
		final float ratio = zoom / previous;
		if (_listener != null) {
			_listener.onZoomChanged(zoom, previous, isFinal);
		}
		// The child's new size is applied at the next layout; scroll so the focus stays put.
		final int targetX = Math.round((getScrollX() + localX) * ratio - localX);
		final int targetY = Math.round((getScrollY() + localY) * ratio - localY);
		// Measuring and laying out now puts any child size changed by the listener in place before
		// scrollTo clamps; otherwise the clamp would use the old size.
		measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
		layout(getLeft(), getTop(), getRight(), getBottom());
		scrollTo(targetX, targetY);
	}
}
