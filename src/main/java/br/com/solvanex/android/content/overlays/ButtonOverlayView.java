/*
 * Renders a button overlay as a frame holding up to two full-size asset views: a normal picture
 * and a down picture. The gesture listener swaps their visibility on press, release, cancel and
 * scroll, and a single tap dispatches the overlay's CLICK bindings through the injected bindings
 * factory. Lifecycle changes from the overlay lifecycle delegate are passed on to both pictures.
 * The button reports itself fully ready when its normal picture is ready, or, if it has none, as
 * soon as it comes into view. The tracker is created on first request and then reused.
 */
package br.com.solvanex.android.content.overlays;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.analytics.OverlayTracker;
import br.com.solvanex.android.articlemodel.Asset;
import br.com.solvanex.android.articlemodel.ButtonOverlay;
import br.com.solvanex.android.articlemodel.OnEventOverlayBinding;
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
import br.com.solvanex.android.content.overlays.binding.BindingsFactory;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.BitmapUtils;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import javax.inject.Inject;

/**
 * A button overlay (also what hyperlink overlays become): shows its normal picture, the down
 * picture while pressed, and on a tap runs the actions bound to CLICK.
 */
public class ButtonOverlayView extends FrameLayout implements IOverlayView, HasOnGestureListener {

	@Inject BindingsFactory _bindingsFactory;

	private final CollectionContext _collectionContext;
	private final DynamicContentContext _contentContext;
	private final ButtonOverlay _overlay;
	private final ThreadUtils _threadUtils;
	private final AssetView _normalView;
	private final AssetView _downView;
	private final OverlayLifecycleDelegate _lifecycleDelegate;
	private OverlayTracker _tracker = null;

	public ButtonOverlayView(CollectionContext collectionContext, DynamicContentContext contentContext, ButtonOverlay overlay,
			IOverlayDataStore overlayDataStore, RendererFactory rendererFactory, SignalFactory signalFactory, ThreadUtils threadUtils,
			BitmapUtils bitmapUtils) {
		super(collectionContext.getActivity());
		// Injection must run here, before the gesture listener can use _bindingsFactory.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_collectionContext = collectionContext;
		_contentContext = contentContext;
		_overlay = overlay;
		_threadUtils = threadUtils;
		// Either asset may be missing, which gives a null view; the later uses of these views
		// check for null.
		_normalView = createAssetView(overlay.normalAsset, rendererFactory, signalFactory);
		_downView = createAssetView(overlay.downAsset, rendererFactory, signalFactory);
		if (_downView != null) {
			// The down picture starts hidden and is shown only while pressed.
			_downView.setVisibility(View.INVISIBLE);
		}
		if (overlay.contentDescriptionForAutomation != null) {
			setContentDescription(overlay.contentDescriptionForAutomation);
		}
		// The anonymous subclass receives each lifecycle change of this overlay and applies the
		// new state to both pictures.
		_lifecycleDelegate = new OverlayLifecycleDelegate(this, collectionContext.getOverlayBindingActionService(), signalFactory) {
			@Override
			protected void onLifecycleStateChanged(IContentLifecycle.LifecycleState previous, IContentLifecycle.LifecycleState current) {
				OverlayViewUtils.applyState(_normalView, current);
				OverlayViewUtils.applyState(_downView, current);
				// A button without a picture is an invisible hot spot, ready at once.
				if (_normalView == null && current == IContentLifecycle.LifecycleState.IN_VIEW) {
					setReadyState(IContentLifecycle.ReadyState.FULL);
				}
			}
		};
		if (_normalView != null) {
			// With a normal picture, readiness waits for that picture to be ready instead of
			// coming at IN_VIEW. The down picture never affects readiness.
			_normalView.getLifecycleDelegate().addReadyToDisplayHandler(new Signal.Handler<IContent>() {
				@Override
				public void onDispatch(IContent data) {
					_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
				}
			});
		}
	}

	private AssetView createAssetView(Asset asset, RendererFactory rendererFactory, SignalFactory signalFactory) {
		if (asset == null) {
			return null;
		}
		final AssetView view = new AssetView(_collectionContext, asset, rendererFactory.rendererForAsset(asset),
				LoadPriority.ContentType.OVERLAY, 1f, 1f, signalFactory);
		// Each picture fills the whole frame, so when the down picture is visible it covers
		// exactly the area of the normal one.
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return view;
	}

	public OverlayTracker getTracker() {
		if (_tracker == null) {
			// Built on the first call and cached, so every later call returns the same tracker.
			_tracker = OverlayViewUtils.createTracker(_overlay, _collectionContext, _contentContext);
		}
		return _tracker;
	}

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
		// Always reports success; the two-argument View.setLayerType is called with no paint.
		setLayerType(layerType, null);
		return true;
	}

	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
		// Sums both pictures' estimates, counting a missing picture as 0; a hot spot with no
		// pictures estimates 0.
		return (_normalView != null ? _normalView.getMemoryEstimate(lifecycleState) : 0)
				+ (_downView != null ? _downView.getMemoryEstimate(lifecycleState) : 0);
	}

	@Override
	public Overlay getData() {
		return _overlay;
	}

	@Override
	public DynamicContentContext getContentContext() {
		return _contentContext;
	}

	@Override
	public OnGestureListener getOnGestureListener() {
		return _gestureListener;
	}

	private void showPressed(final boolean pressed) {
		// Without a down picture, pressing has no visible effect, so no UI work is posted.
		if (_downView == null) {
			return;
		}
		// The swap goes through runOnUiThread because view visibility must be changed on the UI
		// thread.
		_threadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_downView.setVisibility(pressed ? View.VISIBLE : View.INVISIBLE);
				if (_normalView != null) {
					_normalView.setVisibility(pressed ? View.INVISIBLE : View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Taps come from the central gesture detector, so swipes that start on the button still turn
	 * the page.
	 */
	private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// The down picture appears as soon as the finger touches, before it is known whether
			// this is a tap.
			showPressed(true);
			return true;
		}

		@Override
		public boolean onUp(MotionEvent ev) {
			showPressed(false);
			// Returns false, leaving the release unconsumed; taps are handled in onSingleTapUp.
			return false;
		}

		@Override
		public void onCancel() {
			showPressed(false);
		}

		@Override
		public OnGestureListener.ScrollDescriptor canScroll(OnGestureListener.Vector2D scrollDelta) {
			// Any scroll restores the normal picture. Returning null claims no scroll, leaving the
			// swipe to the page.
			showPressed(false);
			return null;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			showPressed(false);
			// The tap counts as handled only if dispatchEvent reports that a CLICK binding ran.
			return _bindingsFactory.dispatchEvent(_collectionContext, ButtonOverlayView.this, OnEventOverlayBinding.Type.CLICK);
		}
	};
}
