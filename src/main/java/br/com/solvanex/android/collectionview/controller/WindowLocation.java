/*
 * Lists nine fixed positions around the item in view. Each position carries a lifecycle state and
 * a signed distance: 1 for near and 2 for far, positive to the right and down, negative to the
 * left and up. Each also has a sub-priority from 0 to 3, in the order right, down, left, up. Enum
 * constants are single shared instances, so the state and enabled flag changed through the setters
 * are seen by every user.
 */
package br.com.solvanex.android.collectionview.controller;

import br.com.solvanex.android.content.delegates.IContentLifecycle;

public enum WindowLocation {
	
	IN_VIEW(IContentLifecycle.LifecycleState.IN_VIEW, 0, 0, true),
	NEAR_RIGHT(IContentLifecycle.LifecycleState.NEAR, +1, 0, true),
	NEAR_DOWN(IContentLifecycle.LifecycleState.NEAR, +1, 1, true),
	NEAR_LEFT(IContentLifecycle.LifecycleState.NEAR, -1, 2, true),
	NEAR_UP(IContentLifecycle.LifecycleState.NEAR, -1, 3, true),
	FAR_RIGHT(IContentLifecycle.LifecycleState.FAR, +2, 0, true),
	FAR_DOWN(IContentLifecycle.LifecycleState.FAR, +2, 1, true),
	FAR_LEFT(IContentLifecycle.LifecycleState.FAR, -2, 2, true),
	FAR_UP(IContentLifecycle.LifecycleState.FAR, -2, 3, true);
	
	private final IContentLifecycle.LifecycleState _initialState;
	/**
	 * Changed by setLifecycleState and put back to _initialState by reset; reset leaves _enabled
	 * unchanged.
	 */
	private IContentLifecycle.LifecycleState _state;
	private final int _distanceFromCenter;
	private final int _subPriorityWithinWindow;
	/**
	 * Volatile, so a change made on one thread is seen by reads on other threads. Every constant
	 * starts enabled.
	 */
	private volatile boolean _enabled;
	
	private WindowLocation(
			IContentLifecycle.LifecycleState state, 
			int distanceFromInView, 
			int subPriorityWithinWindow, 
			boolean enabled) {
		_initialState = state;
		_state = state;
		_distanceFromCenter = distanceFromInView;
		_subPriorityWithinWindow = subPriorityWithinWindow;
		_enabled = enabled;
	}

	public IContentLifecycle.LifecycleState getLifecycleState() {
		return _state;
	}

	public void setLifecycleState(
			IContentLifecycle.LifecycleState state) {
		_state = state;
	}

	public int getDistanceFromInView() {
		return _distanceFromCenter;
	}
	
	public int getSubPriorityWithinWindow() {
		return _subPriorityWithinWindow;
	}

	public boolean isEnabled() {
		return _enabled;
	}

	public void setEnabled(boolean enabled) {
		_enabled = enabled;
	}

	public void reset() {
		_state = _initialState;
	}
}
