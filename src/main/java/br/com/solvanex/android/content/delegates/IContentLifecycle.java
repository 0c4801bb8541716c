package br.com.solvanex.android.content.delegates;

import br.com.solvanex.android.collectionview.controller.WindowLocation;
import br.com.solvanex.android.content.IContent;
import br.com.solvanex.android.signal.Signal;

/**
 * Lifecycle of a piece of content as the controllers move it through the load windows.
 */
public interface IContentLifecycle {

	/**
	 * Declared from farthest to nearest: LoadPriority sorts the higher ordinal first, so IN_VIEW
	 * content is loaded before NEAR and FAR content.
	 */
	public enum LifecycleState {
		EXIT_FAR,
		OUTSIDE,
		FAR,
		NEAR,
		IN_VIEW
	}

	/**
	 * How much of the content is ready to be shown.
	 */
	public enum ReadyState {
		NONE,
		PARTIAL,
		FULL
	}

	void onInView();

	void onExitInView();

	void onNear(int viewPos, WindowLocation location);

	void onFar(int viewPos, WindowLocation location);

	void onOutside();

	void onExitFar();

	void onFocus();

	void onUnfocus();

	LifecycleState getLifecycleState();

	/**
	 * While any blocker is present the content is not announced as ready to display.
	 */
	void addVisibilityBlocker(Object blocker);

	boolean removeVisibilityBlocker(Object blocker);

	void setReadyState(ReadyState readyState);

	ReadyState getReadyState();

	void addReadyToDisplayHandler(Signal.Handler<IContent> handler);

	void removeReadyToDisplayHandler(Signal.Handler<IContent> handler);
}
