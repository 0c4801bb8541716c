package br.com.solvanex.android.content.overlays.binding;

import br.com.solvanex.android.articlemodel.OnEventOverlayBinding;
import br.com.solvanex.android.articlemodel.OverlayAction;

/**
 * An overlay view that actions of bindings can be aimed at (looked up by overlay id). It must call
 * done() once the action has finished, or cancel() to stop the group it belongs to.
 */
public interface IOverlayActionTarget {

	public interface ExecutionDelegate {
		void done();

		void cancel();
	}

	/**
	 * Called off the UI thread; implementations post their view work.
	 */
	void executeAction(OverlayAction action, ExecutionDelegate delegate, OnEventOverlayBinding.Type eventType);
}
