/*
 * Builds one content out of the non-null layers and keeps them in step. The constructor adds the
 * layers to the frame and hooks the background's and primary's ready signals.
 * ForwardingLifecycleDelegate updates the stack's own lifecycle state, then calls the same
 * lifecycle method on every layer. The two ready handlers turn the layers' readiness into the
 * stack's ready state and fade the primary in. Scaling calls go to the layers that implement
 * IScalableContent, and viewport calls go only to the viewport layer.
 */
package br.com.solvanex.android.content;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.collectionview.controller.WindowLocation;
import br.com.solvanex.android.content.delegates.ContentLifecycleDelegate;
import br.com.solvanex.android.content.delegates.IContentLifecycle;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Stacks up to three renditions of one content: a low-resolution background shown first, the
 * primary rendition faded in over it once ready, and a viewport rendition that re-renders the
 * visible part sharply when zoomed. Lifecycle and scaling are passed on to every layer.
 */
public class CrossfadeView extends FrameLayout implements IContent, IScalableContent {

	/**
	 * Set by the inject call in the constructor and used to move alpha changes onto the UI thread.
	 */
	@Inject ThreadUtils _threadUtils;

	private static final int CROSSFADE_DURATION_MS = 250;
	private int _crossfadeDurationMs = CROSSFADE_DURATION_MS;

	protected final LoadPriority.ContentType _contentType;
	protected final IContent _background;
	protected final IContent _primary;
	protected final IContent _viewport;
	/**
	 * Only the non-null layers, in background, primary, viewport order; every forwarding loop and
	 * sum walks this list.
	 */
	private final List<IContent> _layers = new ArrayList<IContent>();
	private final ContentLifecycleDelegate _lifecycleDelegate;

	public CrossfadeView(Context context, LoadPriority.ContentType contentType, IContent background, IContent primary,
			IContent viewport, SignalFactory signalFactory) {
		super(context);
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_contentType = contentType;
		_background = background;
		_primary = primary;
		_viewport = viewport;
		// The order matters because a FrameLayout draws its children in the order they were added,
		// so the viewport layer sits over the primary layer, which sits over the background.
		for (IContent layer : new IContent[] { background, primary, viewport }) {
			if (layer != null) {
				_layers.add(layer);
				addView(layer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
		}
		_lifecycleDelegate = new ForwardingLifecycleDelegate(this, contentType, signalFactory);
		// primary must not be null. With a background it starts fully transparent, so the
		// background shows until the primary handler fades it in.
		primary.getView().setAlpha(background != null ? 0f : 1f);
		// Hidden until zoomed: the gesture detector hit-tests the topmost visible layer, which
		// must be the primary one (its links) while the viewport layer has nothing to show.
		if (viewport != null) {
			viewport.getView().setVisibility(View.INVISIBLE);
		}
		if (background != null) {
			// The handlers are instance field initializers, so they already exist here even though
			// they are declared below.
			background.getLifecycleDelegate().addReadyToDisplayHandler(_backgroundReadyHandler);
		}
		primary.getLifecycleDelegate().addReadyToDisplayHandler(_primaryReadyHandler);
	}

	protected void setCrossfadeDuration(int durationMs) {
		_crossfadeDurationMs = durationMs;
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
		boolean result = true;
		for (IContent layer : _layers) {
			// The &= still calls every layer after one returns false; the result is true only if
			// every layer returned true.
			result &= layer.setLayerType(layerType);
		}
		return result;
	}

	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
		// The sum is kept in a long so that two large layer estimates cannot wrap around, and it
		// is then capped at Integer.MAX_VALUE.
		long total = 0;
		for (IContent layer : _layers) {
			total += layer.getMemoryEstimate(lifecycleState);
		}
		return (int) Math.min(Integer.MAX_VALUE, total);
	}

	@Override
	public void setScalingFactor(float scalingFactor, float previousScalingFactor, Rect begin, boolean animate) {
		for (IContent layer : _layers) {
			if (layer instanceof IScalableContent) {
				((IScalableContent) layer).setScalingFactor(scalingFactor, previousScalingFactor, begin, animate);
			}
		}
	}

	@Override
	public void setViewportWhenScaled(Rect viewport, boolean animate) {
		if (_viewport instanceof IScalableContent) {
			// A null viewport (not zoomed) hides the layer again, so hit tests reach the primary
			// layer.
			_viewport.getView().setVisibility(viewport != null ? View.VISIBLE : View.INVISIBLE);
			((IScalableContent) _viewport).setViewportWhenScaled(viewport, animate);
		}
	}

	private final Signal.Handler<IContent> _backgroundReadyHandler = new Signal.Handler<IContent>() {
		@Override
		public void onDispatch(IContent data) {
			// A background that becomes ready after the primary must not lower the state from FULL
			// to PARTIAL.
			if (_lifecycleDelegate.getReadyState() != IContentLifecycle.ReadyState.FULL) {
				_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.PARTIAL);
			}
		}
	};

	private final Signal.Handler<IContent> _primaryReadyHandler = new Signal.Handler<IContent>() {
		@Override
		public void onDispatch(IContent data) {
			// Alpha and view animations must run on the UI thread.
			_threadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The fade runs only when a background is stacked underneath and the primary
					// is not yet opaque; in every case the stack becomes FULL.
					if (_background != null && _primary.getView().getAlpha() < 1f) {
						_primary.getView().animate().alpha(1f).setDuration(_crossfadeDurationMs).start();
					}
					_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
				}
			});
		}
	};

	/**
	 * Keeps the state of the whole stack and passes every change on to the layers.
	 */
	private class ForwardingLifecycleDelegate extends ContentLifecycleDelegate {
		ForwardingLifecycleDelegate(IContent content, LoadPriority.ContentType contentType, SignalFactory signalFactory) {
			super(content, contentType, signalFactory);
		}

		@Override
		public void onInView() {
			// The stack's own state is updated first, then each layer gets the same call; the
			// other overrides follow this pattern.
			super.onInView();
			for (IContent layer : _layers) {
				layer.getLifecycleDelegate().onInView();
			}
		}

		@Override
		public void onExitInView() {
			super.onExitInView();
			for (IContent layer : _layers) {
				layer.getLifecycleDelegate().onExitInView();
			}
		}

		@Override
		public void onNear(int viewPos, WindowLocation location) {
			super.onNear(viewPos, location);
			for (IContent layer : _layers) {
				layer.getLifecycleDelegate().onNear(viewPos, location);
			}
		}

		@Override
		public void onFar(int viewPos, WindowLocation location) {
			super.onFar(viewPos, location);
			for (IContent layer : _layers) {
				layer.getLifecycleDelegate().onFar(viewPos, location);
			}
		}

		@Override
		public void onOutside() {
			super.onOutside();
			for (IContent layer : _layers) {
				layer.getLifecycleDelegate().onOutside();
			}
			// After the layers have unloaded, the stack is not ready, and the primary is made
			// transparent again so the next load fades in over the background.
			setReadyState(IContentLifecycle.ReadyState.NONE);
			if (_background != null) {
				_threadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						_primary.getView().setAlpha(0f);
					}
				});
			}
		}

		@Override
		public void onExitFar() {
			super.onExitFar();
			for (IContent layer : _layers) {
				layer.getLifecycleDelegate().onExitFar();
			}
			setReadyState(IContentLifecycle.ReadyState.NONE);
		}

		@Override
		public void onFocus() {
			super.onFocus();
			for (IContent layer : _layers) {
				layer.getLifecycleDelegate().onFocus();
			}
		}

		@Override
		public void onUnfocus() {
			super.onUnfocus();
			for (IContent layer : _layers) {
				layer.getLifecycleDelegate().onUnfocus();
			}
		}
	}
}
