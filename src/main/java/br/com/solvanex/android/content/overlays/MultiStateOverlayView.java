/*
 * Shows one state view of a multi-state overlay at a time and moves between states through
 * actions, flings and a timed slideshow, each change going through showState. showState records
 * the new index in the overlay data store, updates each state's lifecycle, animates the switch and
 * dispatches the STATE_CHANGED bindings. The constructor reads the stored index back, so a rebuilt
 * view opens where it left off. The overlay's lifecycle is passed down to the states, the
 * slideshow runs only while IN_VIEW, and the overlay is ready once its current state is.
 */
package br.com.solvanex.android.content.overlays;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.articlemodel.MultiStateOverlay;
import br.com.solvanex.android.articlemodel.OnEventOverlayBinding;
import br.com.solvanex.android.articlemodel.Overlay;
import br.com.solvanex.android.articlemodel.OverlayAction;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.collectionview.DynamicContentContext;
import br.com.solvanex.android.collectionview.gesture.HasOnGestureListener;
import br.com.solvanex.android.collectionview.gesture.OnGestureListener;
import br.com.solvanex.android.content.IContent;
import br.com.solvanex.android.content.delegates.IContentLifecycle;
import br.com.solvanex.android.content.overlays.binding.BindingsFactory;
import br.com.solvanex.android.content.overlays.binding.IOverlayActionTarget;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * A multi-state overlay (also slideshows): shows one of its states at a time. The state changes
 * through actions, swipes and the slideshow, is kept in the article's overlay data store so it
 * survives the view, and fires the STATE_CHANGED bindings.
 */
public class MultiStateOverlayView extends FrameLayout implements IOverlayView, IOverlayActionTarget, HasOnGestureListener {

	@Inject SlideshowAnimator _slideshowAnimator;
	@Inject BindingsFactory _bindingsFactory;
	@Inject BackgroundExecutor _executor;

	/**
	 * Builds the runnable that plays the slideshow: every interval it shows the next state, until
	 * the overlay's loop count is used up (a count of 0 or less loops forever).
	 */
	public static class PlaySlideshowTaskFactory {
		public PlaySlideshowTaskFactory() {
		}

		public Runnable createTask(final MultiStateOverlayView view) {
			final MultiStateOverlay overlay = view._overlay;
			return new Runnable() {
				// Counts the advances left. Example: loopCount 2 with 3 states allows 5 advances,
				// so from state 0 the slideshow shows 1, 2, 0, 1, 2 and ends on the last state. A
				// count of 0 or less sets -1, which never reaches 0.
				private int _remainingSteps = overlay.loopCount > 0 ? overlay.loopCount * view._stateViews.size() - 1 : -1;

				@Override
				public void run() {
					// A stop between posting and running makes this run do nothing, and it is not
					// posted again.
					if (!view._slideshowPlaying) {
						return;
					}
					view.showState(view._currentIndex + 1, 1);
					if (_remainingSteps > 0) {
						_remainingSteps--;
					}
					if (_remainingSteps == 0) {
						// Clearing the flag when the steps run out lets a later play start the
						// slideshow again.
						view._slideshowPlaying = false;
					} else {
						view._threadUtils.postOnUiThread(this, Math.max(1, overlay.slideshowIntervalMs), true);
					}
				}
			};
		}
	}

	private final CollectionContext _collectionContext;
	private final DynamicContentContext _contentContext;
	private final MultiStateOverlay _overlay;
	private final IOverlayDataStore _overlayDataStore;
	private final PlaySlideshowTaskFactory _taskFactory;
	private final ThreadUtils _threadUtils;
	/**
	 * One view per state, in the order of overlay.states; the position in this list is the state
	 * index used everywhere.
	 */
	private final List<StateView> _stateViews = new ArrayList<StateView>();
	private final OverlayLifecycleDelegate _lifecycleDelegate;
	/**
	 * Index of the shown state, always wrapped into the list by clampIndex.
	 */
	private int _currentIndex = 0;
	private volatile boolean _slideshowPlaying = false;
	/**
	 * The posted task, kept so stopSlideshow can remove it from the UI queue.
	 */
	private Runnable _slideshowTask = null;

	public MultiStateOverlayView(CollectionContext collectionContext, DynamicContentContext contentContext, MultiStateOverlay overlay,
			IOverlayDataStore overlayDataStore, OverlayFactory overlayFactory, PlaySlideshowTaskFactory taskFactory,
			SignalFactory signalFactory, ThreadUtils threadUtils) {
		super(collectionContext.getActivity());
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_collectionContext = collectionContext;
		_contentContext = contentContext;
		_overlay = overlay;
		_overlayDataStore = overlayDataStore;
		_taskFactory = taskFactory;
		_threadUtils = threadUtils;
		// The scale of the article is not known here: the states are built at one pixel per unit
		// and re-laid out at the real scale once this view has its size (onSizeChanged).
		for (MultiStateOverlay.State state : overlay.states.values()) {
			final StateView stateView = overlayFactory.createStateView(collectionContext, contentContext, state, 1f, overlayDataStore);
			// All states start hidden; only the current one is made visible below.
			stateView.setVisibility(View.INVISIBLE);
			_stateViews.add(stateView);
			addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		final Object stored = overlayDataStore != null ? overlayDataStore.retrieveDataForOverlay(overlay) : null;
		// A stored Integer wins over initialStateIndex, and either one wraps into range. Example:
		// with 3 states, 4 gives 1 and -1 gives 2.
		_currentIndex = clampIndex(stored instanceof Integer ? (Integer) stored : overlay.initialStateIndex);
		if (!_stateViews.isEmpty()) {
			_stateViews.get(_currentIndex).setVisibility(View.VISIBLE);
		}
		if (overlay.contentDescriptionForAutomation != null) {
			setContentDescription(overlay.contentDescriptionForAutomation);
		}
		_lifecycleDelegate = new OverlayLifecycleDelegate(this, collectionContext.getOverlayBindingActionService(), overlay.autoStart,
				overlay.autoStartDelayMs, collectionContext, _executor, signalFactory) {
			@Override
			public void onAutoStart() {
				// Moves to the UI thread, where showState and the slideshow run.
				_threadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startSlideshow();
					}
				});
			}

			@Override
			protected void onLifecycleStateChanged(IContentLifecycle.LifecycleState previous, IContentLifecycle.LifecycleState current) {
				updateStateLifecycles(current);
				if (current != IContentLifecycle.LifecycleState.IN_VIEW) {
					// Leaving IN_VIEW, even for NEAR, ends any slideshow.
					stopSlideshow();
				}
			}

			@Override
			public void onFocus() {
				super.onFocus();
				// Focus is forwarded to every state, not only the shown one.
				for (StateView stateView : _stateViews) {
					stateView.getLifecycleDelegate().onFocus();
				}
			}

			@Override
			public void onUnfocus() {
				super.onUnfocus();
				for (StateView stateView : _stateViews) {
					stateView.getLifecycleDelegate().onUnfocus();
				}
			}
		};
		for (StateView stateView : _stateViews) {
			// Every state's readiness is heard, but the handler acts only for the current one.
			stateView.getLifecycleDelegate().addReadyToDisplayHandler(_stateReadyHandler);
		}
		if (_stateViews.isEmpty()) {
			// With no states there is nothing to wait for.
			_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (_overlay.bounds != null && _overlay.bounds.width() > 0 && w > 0) {
			// Article units to pixels for the states. Example: bounds 400 wide shown at 800 pixels
			// give 2.
			final float scale = (float) w / _overlay.bounds.width();
			// Posted: layout params must not change inside the layout pass.
			_threadUtils.postOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (StateView stateView : _stateViews) {
						stateView.layoutChildren(_overlay.bounds, scale);
					}
				}
			}, 0, false);
		}
	}

	private int clampIndex(int index) {
		final int count = _stateViews.size();
		if (count == 0) {
			return 0;
		}
		// Wraps rather than clamps, so negative and too-large indices cycle; with no states it
		// returns 0.
		return ((index % count) + count) % count;
	}

	private final Signal.Handler<IContent> _stateReadyHandler = new Signal.Handler<IContent>() {
		@Override
		public void onDispatch(IContent data) {
			// Only the shown state's readiness makes the overlay ready; states loaded as
			// neighbours do not.
			if (!_stateViews.isEmpty() && data == _stateViews.get(_currentIndex)) {
				_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
			}
		}
	};

	/**
	 * The shown state follows the overlay; the others are kept loaded as neighbours while the
	 * overlay is in view so switching is immediate.
	 */
	private void updateStateLifecycles(IContentLifecycle.LifecycleState state) {
		for (int i = 0; i < _stateViews.size(); i++) {
			// Example: while IN_VIEW with 3 states and index 1, state 1 gets IN_VIEW and states 0
			// and 2 get NEAR. Any other overlay state is given to all states alike.
			final IContentLifecycle.LifecycleState stateForView = (i != _currentIndex && state == IContentLifecycle.LifecycleState.IN_VIEW)
					? IContentLifecycle.LifecycleState.NEAR : state;
			OverlayViewUtils.applyState(_stateViews.get(i), stateForView);
		}
	}

	/**
	 * Shows the state at index (wrapping around) with direction 1 for forward, -1 for backward and
	 * 0 for a jump. Must run on the UI thread.
	 */
	void showState(int index, int direction) {
		if (_stateViews.isEmpty()) {
			return;
		}
		final int newIndex = clampIndex(index);
		// The same index after wrapping does nothing: no store, animation or STATE_CHANGED event.
		// Example: nextState on a single state.
		if (newIndex == _currentIndex) {
			return;
		}
		final StateView from = _stateViews.get(_currentIndex);
		final StateView to = _stateViews.get(newIndex);
		// Updated before the lifecycle pass, so that pass treats the new state as the shown one.
		_currentIndex = newIndex;
		if (_overlayDataStore != null) {
			_overlayDataStore.storeDataForOverlay(_overlay, newIndex);
		}
		updateStateLifecycles(_lifecycleDelegate.getLifecycleState());
		_slideshowAnimator.animate(from, to, _overlay.crossfade, _overlay.crossfadeTimeMs, direction, null);
		// Dispatched last, so bindings see the new index already stored.
		_bindingsFactory.dispatchEvent(_collectionContext, this, OnEventOverlayBinding.Type.STATE_CHANGED);
	}

	private void startSlideshow() {
		// Needs at least two states and does nothing while already playing.
		if (_slideshowPlaying || _stateViews.size() < 2) {
			return;
		}
		_slideshowPlaying = true;
		_slideshowTask = _taskFactory.createTask(this);
		// The first advance comes after one interval, not at once.
		_threadUtils.postOnUiThread(_slideshowTask, Math.max(1, _overlay.slideshowIntervalMs), true);
	}

	private void stopSlideshow() {
		// Clearing the flag keeps a task already running from posting itself again; removing the
		// task drops one still queued.
		_slideshowPlaying = false;
		if (_slideshowTask != null) {
			_threadUtils.removeUiThreadRunnable(_slideshowTask);
			_slideshowTask = null;
		}
	}

	private int indexOfState(String name) {
		for (int i = 0; i < _stateViews.size(); i++) {
			// Exact, case-sensitive match where the first one found wins; a null name finds
			// nothing.
			if (_stateViews.get(i).getStateName() != null && _stateViews.get(i).getStateName().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Actions: goToState (parameter "state": a state name or index), nextState, previousState,
	 * play / startSlideshow, pause / stop / stopSlideshow, toggle.
	 */
	@Override
	public void executeAction(final OverlayAction action, final IOverlayActionTarget.ExecutionDelegate delegate,
			OnEventOverlayBinding.Type eventType) {
		// Every action runs on the UI thread, where showState must run, and the delegate is told
		// done afterwards whatever the name.
		_threadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final String name = action.name != null ? action.name : "";
				if ("nextState".equalsIgnoreCase(name)) {
					showState(_currentIndex + 1, 1);
				} else if ("previousState".equalsIgnoreCase(name)) {
					showState(_currentIndex - 1, -1);
				} else if ("goToState".equalsIgnoreCase(name)) {
					String target = action.parameters.get("state");
					if (target == null) {
						target = action.parameters.get("stateName");
					}
					// A state name is tried before a number. Example: with 3 states and none named
					// 5, the target 5 becomes index 5, which showState wraps to 2. Negative or
					// unreadable targets are ignored.
					int index = indexOfState(target);
					if (index < 0 && target != null) {
						try {
							index = Integer.parseInt(target);
						} catch (NumberFormatException e) {
							index = -1;
						}
					}
					if (index >= 0) {
						// Direction 0 marks a jump rather than a step forward or back.
						showState(index, 0);
					}
				} else if ("play".equalsIgnoreCase(name) || "startSlideshow".equalsIgnoreCase(name)) {
					// Reports the manual start to the lifecycle delegate before the slideshow
					// starts.
					_lifecycleDelegate.manuallyStart();
					startSlideshow();
				} else if ("pause".equalsIgnoreCase(name) || "stop".equalsIgnoreCase(name) || "stopSlideshow".equalsIgnoreCase(name)) {
					stopSlideshow();
				} else if ("toggle".equalsIgnoreCase(name)) {
					toggleSlideshow();
				}
				delegate.done();
			}
		});
	}

	private void toggleSlideshow() {
		if (_slideshowPlaying) {
			stopSlideshow();
		} else {
			_lifecycleDelegate.manuallyStart();
			startSlideshow();
		}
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
		long total = 0;
		for (StateView stateView : _stateViews) {
			total += stateView.getMemoryEstimate(lifecycleState);
		}
		// Summed in long and capped at Integer.MAX_VALUE.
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

	@Override
	public OnGestureListener getOnGestureListener() {
		return _gestureListener;
	}

	/**
	 * Swipes change the state when the overlay allows it; taps toggle the slideshow when allowed.
	 */
	private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// Claims the gesture only when taps or swipes do something.
			return _overlay.tapToPlayPause || _overlay.swipeEnabled;
		}

		@Override
		public OnGestureListener.ScrollDescriptor canScroll(OnGestureListener.Vector2D scrollDelta) {
			// Horizontal drags belong to the overlay while swiping is on, so the page stays put.
			if (_overlay.swipeEnabled && Math.abs(scrollDelta.x) > Math.abs(scrollDelta.y)) {
				return new OnGestureListener.ScrollDescriptor();
			}
			return null;
		}

		@Override
		public OnGestureListener.Vector2D doScroll(OnGestureListener.Vector2D delta, OnGestureListener.Vector2D scrollDelta,
				OnGestureListener.ScrollDescriptor descriptor) {
			// Swallows the horizontal drag; the state itself changes only in onFling.
			return new OnGestureListener.Vector2D(delta.x, 0);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Only mostly-horizontal flings on a swipeable overlay count.
			if (!_overlay.swipeEnabled || Math.abs(velocityX) <= Math.abs(velocityY)) {
				return false;
			}
			// A manual swipe ends the slideshow first.
			stopSlideshow();
			// A leftward fling, with negative velocity, goes to the next state; a rightward one
			// goes to the previous state.
			if (velocityX < 0) {
				showState(_currentIndex + 1, 1);
			} else {
				showState(_currentIndex - 1, -1);
			}
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (!_overlay.tapToPlayPause) {
				return false;
			}
			toggleSlideshow();
			return true;
		}
	};
}
