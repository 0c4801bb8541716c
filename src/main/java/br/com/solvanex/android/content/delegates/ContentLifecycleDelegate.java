package br.com.solvanex.android.content.delegates;

import br.com.solvanex.android.collectionview.controller.WindowLocation;
import br.com.solvanex.android.content.IContent;
import br.com.solvanex.android.content.LoadPriority;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the lifecycle state of one content and announces it ready to display once it is fully
 * ready and nothing blocks its visibility. Subclasses hook the state changes through
 * onLifecycleStateChanged or by overriding the lifecycle methods (calling super).
 */
public class ContentLifecycleDelegate implements IContentLifecycle {

	protected final IContent _content;
	protected final LoadPriority.ContentType _contentType;
	protected volatile LifecycleState _state = LifecycleState.EXIT_FAR;
	protected volatile boolean _isFocused = false;
	/**
	 * Synchronized because web views add and remove themselves from binder and UI threads.
	 */
	protected final Set<Object> _visibilityBlockers = Collections.synchronizedSet(new HashSet<Object>());
	/**
	 * Position inside the load window, used as the sub priority of loads.
	 */
	protected volatile int _subPriority = 0;

	private volatile ReadyState _readyState = ReadyState.NONE;
	private final SignalFactory.SignalImpl<IContent> _readyToDisplaySignal;

	public ContentLifecycleDelegate(IContent content, LoadPriority.ContentType contentType, SignalFactory signalFactory) {
		_content = content;
		_contentType = contentType;
		_readyToDisplaySignal = signalFactory.createSignal();
	}

	@Override
	public void onInView() {
		changeState(LifecycleState.IN_VIEW, 0);
	}

	@Override
	public void onExitInView() {
		// Leaving the view keeps the content loaded, as a neighbour would be.
		if (_state == LifecycleState.IN_VIEW) {
			changeState(LifecycleState.NEAR, 0);
		}
	}

	@Override
	public void onNear(int viewPos, WindowLocation location) {
		changeState(LifecycleState.NEAR, location != null ? location.getSubPriorityWithinWindow() : viewPos);
	}

	@Override
	public void onFar(int viewPos, WindowLocation location) {
		changeState(LifecycleState.FAR, location != null ? location.getSubPriorityWithinWindow() : viewPos);
	}

	@Override
	public void onOutside() {
		changeState(LifecycleState.OUTSIDE, 0);
	}

	@Override
	public void onExitFar() {
		changeState(LifecycleState.EXIT_FAR, 0);
	}

	@Override
	public void onFocus() {
		_isFocused = true;
	}

	@Override
	public void onUnfocus() {
		_isFocused = false;
	}

	@Override
	public LifecycleState getLifecycleState() {
		return _state;
	}

	/**
	 * The priority under which this content's loads are scheduled now.
	 */
	public LoadPriority getLoadPriority() {
		return new LoadPriority(_contentType, _state, _subPriority);
	}

	@Override
	public void addVisibilityBlocker(Object blocker) {
		_visibilityBlockers.add(blocker);
	}

	@Override
	public boolean removeVisibilityBlocker(Object blocker) {
		final boolean removed = _visibilityBlockers.remove(blocker);
		if (removed) {
			dispatchIfReadyToDisplay();
		}
		return removed;
	}

	@Override
	public void setReadyState(ReadyState readyState) {
		final ReadyState previous = _readyState;
		_readyState = readyState;
		if (previous != readyState) {
			dispatchIfReadyToDisplay();
		}
	}

	@Override
	public ReadyState getReadyState() {
		return _readyState;
	}

	@Override
	public void addReadyToDisplayHandler(Signal.Handler<IContent> handler) {
		_readyToDisplaySignal.add(handler);
	}

	@Override
	public void removeReadyToDisplayHandler(Signal.Handler<IContent> handler) {
		_readyToDisplaySignal.remove(handler);
	}

	/**
	 * Called after every real state change, with the state left.
	 */
	protected void onLifecycleStateChanged(LifecycleState previous, LifecycleState current) {
	}

	private void changeState(LifecycleState state, int subPriority) {
		final LifecycleState previous = _state;
		_state = state;
		_subPriority = subPriority;
		if (previous != state) {
			DpsLog.v(DpsLogCategory.CONTENT_LIFECYCLE, "%s: %s -> %s", _content.getClass().getSimpleName(), previous, state);
			onLifecycleStateChanged(previous, state);
		}
	}

	private void dispatchIfReadyToDisplay() {
		if (_readyState == ReadyState.FULL && _visibilityBlockers.isEmpty()) {
			_readyToDisplaySignal.dispatch(_content);
		}
	}
}
