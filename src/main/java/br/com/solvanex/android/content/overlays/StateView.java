/*
 * Shows one state of a multi-state overlay as a frame of that state's child overlays. The
 * constructor builds the children through the overlay factory with the shared data store and
 * places them at their own bounds; layoutChildren can later place them again relative to a
 * parent's bounds. Lifecycle changes and focus go down to every child, and the state is ready once
 * its first child is, or at once when it has none.
 */
package br.com.solvanex.android.content.overlays;

import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import br.com.solvanex.android.articlemodel.MultiStateOverlay;
import br.com.solvanex.android.articlemodel.Overlay;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.collectionview.DynamicContentContext;
import br.com.solvanex.android.collectionview.controller.ArticleViewUtils;
import br.com.solvanex.android.content.IContent;
import br.com.solvanex.android.content.LoadPriority;
import br.com.solvanex.android.content.delegates.ContentLifecycleDelegate;
import br.com.solvanex.android.content.delegates.IContentLifecycle;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One state of a multi-state overlay: the overlays of the state, built by the overlay factory and
 * moved through the lifecycle with the state. Ready once its first child is.
 */
public class StateView extends FrameLayout implements IContent {

	/**
	 * The model of this state; its name is what getStateName returns.
	 */
	private final MultiStateOverlay.State _state;
	private final ThreadUtils _threadUtils;
	/**
	 * Children in creation order; the first one decides readiness.
	 */
	private final List<IOverlayView> _children = new ArrayList<IOverlayView>();
	private final ContentLifecycleDelegate _lifecycleDelegate;

	public StateView(CollectionContext collectionContext, DynamicContentContext contentContext, MultiStateOverlay.State state,
			float aspectRatio, IOverlayDataStore overlayDataStore, OverlayFactory overlayFactory, ArticleViewUtils articleViewUtils,
			ThreadUtils threadUtils, SignalFactory signalFactory) {
		super(collectionContext.getActivity());
		_state = state;
		_threadUtils = threadUtils;
		for (Overlay child : state.children) {
			// Unlike a scrollable frame, children here get the data store, so their data is kept
			// across views.
			final IOverlayView view = overlayFactory.contentForOverlay(collectionContext, contentContext, child, aspectRatio, overlayDataStore);
			if (view != null) {
				_children.add(view);
				// A first placement with no parent; layoutChildren replaces these params.
				addView(view.getView(), OverlayViewUtils.layoutParamsFor(child, null, aspectRatio));
			}
		}
		_lifecycleDelegate = new ContentLifecycleDelegate(this, LoadPriority.ContentType.OVERLAY, signalFactory) {
			@Override
			protected void onLifecycleStateChanged(IContentLifecycle.LifecycleState previous, IContentLifecycle.LifecycleState current) {
				for (IOverlayView child : _children) {
					OverlayViewUtils.applyState(child, current);
				}
				// An empty state has nothing to wait for, so it is FULL in any state but OUTSIDE
				// and EXIT_FAR.
				if (_children.isEmpty() && current != IContentLifecycle.LifecycleState.OUTSIDE && current != IContentLifecycle.LifecycleState.EXIT_FAR) {
					setReadyState(IContentLifecycle.ReadyState.FULL);
				}
			}

			@Override
			public void onFocus() {
				// Super runs first, then each child gets the focus too; onUnfocus below does the
				// same for unfocus.
				super.onFocus();
				for (IOverlayView child : _children) {
					child.getLifecycleDelegate().onFocus();
				}
			}

			@Override
			public void onUnfocus() {
				super.onUnfocus();
				for (IOverlayView child : _children) {
					child.getLifecycleDelegate().onUnfocus();
				}
			}
		};
		if (!_children.isEmpty()) {
			_children.get(0).getLifecycleDelegate().addReadyToDisplayHandler(new Signal.Handler<IContent>() {
				@Override
				public void onDispatch(IContent data) {
					// The first child's ready signal makes the whole state FULL.
					_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
				}
			});
		}
	}

	/**
	 * Places the children inside the multi-state overlay whose bounds are parentBounds, at scale
	 * view pixels per article unit.
	 */
	void layoutChildren(Rect parentBounds, float scale) {
		for (IOverlayView child : _children) {
			// Bounds that lie inside parentBounds are shifted by the parent's top left corner,
			// then scaled; others are used as they are.
			child.getView().setLayoutParams(OverlayViewUtils.layoutParamsFor(child.getData(), parentBounds, scale));
		}
	}

	public String getStateName() {
		return _state.name;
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
		setLayerType(layerType, null);
		return true;
	}

	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
		// Summed in a long and capped at Integer.MAX_VALUE so the int cannot overflow.
		long total = 0;
		for (IOverlayView child : _children) {
			total += child.getMemoryEstimate(lifecycleState);
		}
		return (int) Math.min(Integer.MAX_VALUE, total);
	}
}
