/*
 * Shows an image overlay's asset at a scale where the initial viewport fills the frame, and lets
 * drags pan it by scrolling this view. The constructor derives one scale, sizes a child AssetView
 * to the scaled asset and ties that child's readiness to this overlay's ready state. onMeasure
 * pins the child to that size, and onLayout scrolls once to the initial viewport. Every scroll,
 * from layout or from the gesture listener, is clamped to the range the child's measured size
 * minus this view's size allows.
 */
package br.com.solvanex.android.content.overlays;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.articlemodel.ImagePanOverlay;
import br.com.solvanex.android.articlemodel.Overlay;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.collectionview.DynamicContentContext;
import br.com.solvanex.android.collectionview.gesture.HasOnGestureListener;
import br.com.solvanex.android.collectionview.gesture.OnGestureListener;
import br.com.solvanex.android.content.AssetView;
import br.com.solvanex.android.content.IContent;
import br.com.solvanex.android.content.LoadPriority;
import br.com.solvanex.android.content.RendererFactory;
import br.com.solvanex.android.content.delegates.IContentLifecycle;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;

import javax.inject.Inject;

/**
 * An image larger than its frame that the reader pans by dragging. It opens on the overlay's
 * initial viewport, which fills the frame.
 */
public class ImagePanOverlayView extends FrameLayout implements IOverlayView, HasOnGestureListener {

	@Inject RendererFactory _rendererFactory;

	private final DynamicContentContext _contentContext;
	private final ImagePanOverlay _overlay;
	private final AssetView _imageView;
	private final float _imageScale;
	private final OverlayLifecycleDelegate _lifecycleDelegate;
	/**
	 * Set on the first layout with a non-zero width, so the initial viewport is applied once and
	 * later layouts keep the reader's scroll position.
	 */
	private boolean _initialViewportApplied = false;

	public ImagePanOverlayView(CollectionContext collectionContext, DynamicContentContext contentContext, ImagePanOverlay overlay,
			float contentAspectRatio, SignalFactory signalFactory) {
		super(collectionContext.getActivity());
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_contentContext = contentContext;
		_overlay = overlay;
		// Pixels per image unit: the initial viewport (or failing that the image) spans the frame.
		final int frameWidth = overlay.bounds != null ? overlay.bounds.width() : 0;
		final int sourceWidth = overlay.initialViewport != null && overlay.initialViewport.width() > 0 ? overlay.initialViewport.width()
				: (overlay.asset != null && overlay.asset.size != null ? overlay.asset.size.width : 0);
		// Example: contentAspectRatio 2, a frame 300 wide and an initial viewport 600 wide give 2
		// * 300 / 600 = 1 pixel per image unit. With no usable width on either side, the article
		// scale is used unchanged.
		_imageScale = frameWidth > 0 && sourceWidth > 0 ? contentAspectRatio * frameWidth / sourceWidth : contentAspectRatio;
		if (overlay.asset != null) {
			_imageView = new AssetView(collectionContext, overlay.asset, _rendererFactory.rendererForAsset(overlay.asset),
					LoadPriority.ContentType.OVERLAY, _imageScale, 1f, signalFactory);
			// The child is the asset's size times the scale, so it may be larger than this frame.
			// With no asset size it just fills the frame and there is nothing to pan.
			final int width = overlay.asset.size != null ? Math.round(overlay.asset.size.width * _imageScale) : LayoutParams.MATCH_PARENT;
			final int height = overlay.asset.size != null ? Math.round(overlay.asset.size.height * _imageScale) : LayoutParams.MATCH_PARENT;
			addView(_imageView, new LayoutParams(width, height));
		} else {
			_imageView = null;
		}
		if (overlay.contentDescriptionForAutomation != null) {
			setContentDescription(overlay.contentDescriptionForAutomation);
		}
		_lifecycleDelegate = new OverlayLifecycleDelegate(this, collectionContext.getOverlayBindingActionService(), signalFactory) {
			@Override
			protected void onLifecycleStateChanged(IContentLifecycle.LifecycleState previous, IContentLifecycle.LifecycleState current) {
				OverlayViewUtils.applyState(_imageView, current);
			}
		};
		if (_imageView != null) {
			_imageView.getLifecycleDelegate().addReadyToDisplayHandler(new Signal.Handler<IContent>() {
				@Override
				public void onDispatch(IContent data) {
					// This overlay counts as ready only once its image can be shown.
					_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
				}
			});
		} else {
			// Without an asset there is nothing to wait for.
			_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (_imageView != null) {
			final LayoutParams params = (LayoutParams) _imageView.getLayoutParams();
			// MATCH_PARENT is negative, so a child without a known size keeps the measure
			// FrameLayout gave it. Otherwise it is measured at exactly its scaled size, which
			// getMaxScrollX and getMaxScrollY read.
			if (params.width >= 0 && params.height >= 0) {
				_imageView.measure(MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY));
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Waits for a real width because scrollTo clamps against it. Example: an initial viewport
		// left of 100 at scale 1.5 scrolls to x 150, reduced to the largest scroll the image
		// allows.
		if (!_initialViewportApplied && getWidth() > 0 && _overlay.initialViewport != null) {
			_initialViewportApplied = true;
			scrollTo(Math.round(_overlay.initialViewport.left * _imageScale), Math.round(_overlay.initialViewport.top * _imageScale));
		}
	}

	private int getMaxScrollX() {
		// How far the image extends past the frame; 0 when it is no larger, so it cannot scroll.
		return _imageView == null ? 0 : Math.max(0, _imageView.getMeasuredWidth() - getWidth());
	}

	private int getMaxScrollY() {
		return _imageView == null ? 0 : Math.max(0, _imageView.getMeasuredHeight() - getHeight());
	}

	@Override
	public void scrollTo(int x, int y) {
		// Keeps every scroll between 0 and the maximum, so the frame never shows past the image's
		// edges.
		super.scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), Math.max(0, Math.min(y, getMaxScrollY())));
	}

	private static int consumable(int delta, int position, int max) {
		// The part of delta that fits in 0..max from position. Example: delta 30 at position 90
		// with max 100 gives 10; delta -30 at position 10 gives -10.
		return Math.max(0, Math.min(position + delta, max)) - position;
	}

	@Override
	public OnGestureListener getOnGestureListener() {
		return _gestureListener;
	}

	private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
		@Override
		public OnGestureListener.ScrollDescriptor canScroll(OnGestureListener.Vector2D scrollDelta) {
			final int dx = consumable(scrollDelta.x, getScrollX(), getMaxScrollX());
			final int dy = consumable(scrollDelta.y, getScrollY(), getMaxScrollY());
			// Returning null declines the drag when the image is already at its edge in the
			// dragged direction on both axes.
			return dx == 0 && dy == 0 ? null : new OnGestureListener.ScrollDescriptor();
		}

		@Override
		public OnGestureListener.Vector2D doScroll(OnGestureListener.Vector2D delta, OnGestureListener.Vector2D scrollDelta,
				OnGestureListener.ScrollDescriptor descriptor) {
			final int dx = consumable(delta.x, getScrollX(), getMaxScrollX());
			final int dy = consumable(delta.y, getScrollY(), getMaxScrollY());
			scrollBy(dx, dy);
			// Reports only the movement actually applied, which near an edge is less than the
			// delta.
			return new OnGestureListener.Vector2D(dx, dy);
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
		// The overlay's memory is that of its one image.
		return _imageView != null ? _imageView.getMemoryEstimate(lifecycleState) : 0;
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
