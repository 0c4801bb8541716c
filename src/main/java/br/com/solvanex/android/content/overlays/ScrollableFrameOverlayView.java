/*
 * Lets a frame scroll a content layer that holds its nested overlays, limited to the enabled axes
 * and to the content's size beyond the frame. The constructor builds each child through the
 * overlay factory into the content layer, onMeasure keeps that layer at its own size, and the
 * first real layout applies the initial offset. The gesture listener takes only the part of each
 * delta the frame can use and returns it; flings either snap to a page or run the OverScroller,
 * which computeScroll steps frame by frame. Lifecycle changes go down to each child, and the frame
 * is ready when its first child is, or, with no children, once in view.
 */
package br.com.solvanex.android.content.overlays;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.articlemodel.Overlay;
import br.com.solvanex.android.articlemodel.ScrollableFrameOverlay;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.collectionview.DynamicContentContext;
import br.com.solvanex.android.collectionview.gesture.HasOnGestureListener;
import br.com.solvanex.android.collectionview.gesture.OnGestureListener;
import br.com.solvanex.android.content.IContent;
import br.com.solvanex.android.content.delegates.ContentLifecycleDelegate;
import br.com.solvanex.android.content.delegates.IContentLifecycle;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.factories.ScrollerFactory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * A frame that scrolls its own overlays (positioned in the frame's content, which may be larger
 * than the frame) along the enabled axes, optionally snapping to whole pages. Scrolls it cannot
 * take go on to the page.
 */
public class ScrollableFrameOverlayView extends FrameLayout implements IOverlayView, HasOnGestureListener {

	@Inject OverlayFactory _overlayFactory;
	@Inject ScrollerFactory _scrollerFactory;

	private final DynamicContentContext _contentContext;
	private final ScrollableFrameOverlay _overlay;
	/**
	 * View pixels per article unit, the contentAspectRatio passed in; it scales the content size,
	 * each child's bounds and the initial offsets.
	 */
	private final float _scale;
	/**
	 * Holds the children and moves with this view's scroll, so scrolling shifts every child at
	 * once.
	 */
	private final FrameLayout _content;
	private final OverScroller _scroller;
	/**
	 * Children in creation order; only the first one's readiness decides this frame's ready state.
	 */
	private final List<IOverlayView> _children = new ArrayList<IOverlayView>();
	private final ContentLifecycleDelegate _lifecycleDelegate;
	/**
	 * Set on the first layout with a real width, so later layouts never undo the user's scroll.
	 */
	private boolean _initialOffsetApplied = false;

	public ScrollableFrameOverlayView(CollectionContext collectionContext, DynamicContentContext contentContext,
			ScrollableFrameOverlay overlay, float contentAspectRatio, SignalFactory signalFactory) {
		super(collectionContext.getActivity());
		// Injection has to run first: _scrollerFactory and _overlayFactory are used in the lines
		// below.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_contentContext = contentContext;
		_overlay = overlay;
		_scale = contentAspectRatio;
		_scroller = _scrollerFactory.createOverScroller(collectionContext.getActivity());
		_content = new FrameLayout(collectionContext.getActivity());
		// Example: a content width of 200 at scale 1.5 gives 300 pixels; with no content size the
		// layer matches the frame, so nothing can scroll.
		final int width = overlay.contentSize != null ? Math.round(overlay.contentSize.width * _scale) : LayoutParams.MATCH_PARENT;
		final int height = overlay.contentSize != null ? Math.round(overlay.contentSize.height * _scale) : LayoutParams.MATCH_PARENT;
		addView(_content, new LayoutParams(width, height));
		for (Overlay child : overlay.children) {
			// Nested overlays keep no data across views: the frame has no data store of its own.
			final IOverlayView view = _overlayFactory.contentForOverlay(collectionContext, contentContext, child, _scale, null);
			if (view != null) {
				_children.add(view);
				// A null parent makes each child's bounds a position inside the content layer,
				// scaled like the content.
				_content.addView(view.getView(), OverlayViewUtils.layoutParamsFor(child, null, _scale));
			}
		}
		if (overlay.contentDescriptionForAutomation != null) {
			setContentDescription(overlay.contentDescriptionForAutomation);
		}
		_lifecycleDelegate = new OverlayLifecycleDelegate(this, collectionContext.getOverlayBindingActionService(), signalFactory) {
			@Override
			protected void onLifecycleStateChanged(IContentLifecycle.LifecycleState previous, IContentLifecycle.LifecycleState current) {
				for (IOverlayView child : _children) {
					OverlayViewUtils.applyState(child, current);
				}
				// An empty frame has no child to report readiness, so it becomes FULL itself on
				// reaching IN_VIEW.
				if (_children.isEmpty() && current == IContentLifecycle.LifecycleState.IN_VIEW) {
					setReadyState(IContentLifecycle.ReadyState.FULL);
				}
			}
		};
		if (!_children.isEmpty()) {
			// Only the first child counts: its ready signal makes the whole frame FULL.
			_children.get(0).getLifecycleDelegate().addReadyToDisplayHandler(new Signal.Handler<IContent>() {
				@Override
				public void onDispatch(IContent data) {
					_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
				}
			});
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The content keeps its own size, however small the frame is.
		final LayoutParams params = (LayoutParams) _content.getLayoutParams();
		// A negative width or height means MATCH_PARENT; super's measurement then stands.
		if (params.width >= 0 && params.height >= 0) {
			_content.measure(MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Waiting for a nonzero width matters because scrollTo clamps to the max scroll, which is
		// 0 before the frame is sized, and the offset would be lost.
		if (!_initialOffsetApplied && getWidth() > 0) {
			_initialOffsetApplied = true;
			scrollTo(Math.round(_overlay.initialOffsetX * _scale), Math.round(_overlay.initialOffsetY * _scale));
		}
	}

	private int getMaxScrollX() {
		// Example: content 900 pixels wide in a 300 pixel frame allows 600; a disabled axis or
		// smaller content gives 0.
		return _overlay.horizontalScrollEnabled ? Math.max(0, _content.getMeasuredWidth() - getWidth()) : 0;
	}

	private int getMaxScrollY() {
		return _overlay.verticalScrollEnabled ? Math.max(0, _content.getMeasuredHeight() - getHeight()) : 0;
	}

	@Override
	public void scrollTo(int x, int y) {
		// Every scroll goes through this clamp, including the scroller's steps and scrollBy; e.g.
		// x = 700 with max 600 lands at 600, and x = -20 at 0.
		super.scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), Math.max(0, Math.min(y, getMaxScrollY())));
	}

	@Override
	public void computeScroll() {
		// Runs while the scroller still has an offset to give, asking for another frame each time
		// until the fling or snap ends.
		if (_scroller.computeScrollOffset()) {
			scrollTo(_scroller.getCurrX(), _scroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}

	/**
	 * The part of delta that stays within 0..max. Example: at 550 with max 600, a delta of 100
	 * gives 50; a delta of -700 gives -550.
	 */
	private static int consumable(int delta, int position, int max) {
		return Math.max(0, Math.min(position + delta, max)) - position;
	}

	/**
	 * Snaps to the page nearest to the current position moved by direction pages.
	 */
	private void snapToPage(int directionX, int directionY) {
		// At least 1 so the division below never divides by zero before layout.
		final int pageWidth = Math.max(1, getWidth());
		final int pageHeight = Math.max(1, getHeight());
		// Example: scrollX 450 in a 300 pixel page is 1.5 pages, rounded to 2; with direction 0
		// the target is 600, then clamped to the max scroll.
		final int pageX = Math.round((float) getScrollX() / pageWidth) + directionX;
		final int pageY = Math.round((float) getScrollY() / pageHeight) + directionY;
		final int targetX = Math.max(0, Math.min(pageX * pageWidth, getMaxScrollX()));
		final int targetY = Math.max(0, Math.min(pageY * pageHeight, getMaxScrollY()));
		_scroller.startScroll(getScrollX(), getScrollY(), targetX - getScrollX(), targetY - getScrollY());
		postInvalidateOnAnimation();
	}

	@Override
	public OnGestureListener getOnGestureListener() {
		return _gestureListener;
	}

	private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// Stops a running fling or snap so the content halts under the finger; returning false
			// leaves the touch to others.
			_scroller.forceFinished(true);
			return false;
		}

		@Override
		public boolean onUp(MotionEvent ev) {
			// Snaps to the nearest page after a drag, but only when no fling or snap is already
			// moving.
			if (_overlay.paging && _scroller.isFinished()) {
				snapToPage(0, 0);
			}
			return false;
		}

		@Override
		public OnGestureListener.ScrollDescriptor canScroll(OnGestureListener.Vector2D scrollDelta) {
			final int dx = consumable(scrollDelta.x, getScrollX(), getMaxScrollX());
			final int dy = consumable(scrollDelta.y, getScrollY(), getMaxScrollY());
			// Null when neither axis has room for this delta, so the frame does not claim the
			// scroll.
			return dx == 0 && dy == 0 ? null : new OnGestureListener.ScrollDescriptor();
		}

		@Override
		public OnGestureListener.Vector2D doScroll(OnGestureListener.Vector2D delta, OnGestureListener.Vector2D scrollDelta,
				OnGestureListener.ScrollDescriptor descriptor) {
			final int dx = consumable(delta.x, getScrollX(), getMaxScrollX());
			final int dy = consumable(delta.y, getScrollY(), getMaxScrollY());
			scrollBy(dx, dy);
			// Returns the amount actually applied, which can be less than delta at an edge.
			return new OnGestureListener.Vector2D(dx, dy);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Only the stronger axis flings. A positive velocity moves the content toward smaller
			// scroll positions, so a probe of -1 or 1 checks whether there is room that way.
			final boolean horizontal = Math.abs(velocityX) > Math.abs(velocityY);
			final int dx = horizontal ? consumable(velocityX > 0 ? -1 : 1, getScrollX(), getMaxScrollX()) : 0;
			final int dy = horizontal ? 0 : consumable(velocityY > 0 ? -1 : 1, getScrollY(), getMaxScrollY());
			if (dx == 0 && dy == 0) {
				return false;
			}
			if (_overlay.paging) {
				// With paging a fling moves exactly one page in its direction, from the nearest
				// page.
				snapToPage(Integer.signum(dx), Integer.signum(dy));
			} else {
				// Velocity is negated because the scroll position moves opposite to the finger;
				// the fling stays within 0..max on each axis.
				_scroller.fling(getScrollX(), getScrollY(), dx != 0 ? -Math.round(velocityX) : 0, dy != 0 ? -Math.round(velocityY) : 0,
						0, getMaxScrollX(), 0, getMaxScrollY());
				postInvalidateOnAnimation();
			}
			return true;
		}
	};

	@Override
	public View getView() {
		return this;
	}

	@Override
	public IContentLifecycle getLifecycleDelegate() {
		return _lifecycleDelegate;
	}

	@Override
	public boolean setLayerType(int layerType) {
		setLayerType(layerType, null);
		return true;
	}

	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
		// Summed in a long and capped at Integer.MAX_VALUE so many large children cannot overflow.
		long total = 0;
		for (IOverlayView child : _children) {
			total += child.getMemoryEstimate(lifecycleState);
		}
		return (int) Math.min(Integer.MAX_VALUE, total);
	}

	@Override
	public Overlay getData() {
		return _overlay;
	}

	@Override
	public DynamicContentContext getContentContext() {
		return _contentContext;
	}
}
