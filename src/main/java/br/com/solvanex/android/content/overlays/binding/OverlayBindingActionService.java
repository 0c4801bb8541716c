package br.com.solvanex.android.content.overlays.binding;

import android.view.View;

import br.com.solvanex.android.articlemodel.Overlay;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.collectionview.CollectionFragment;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Per collection: the overlay views that binding actions can reach, by article and overlay id,
 * and the binding tasks running for them. The tasks run on the background executor (group
 * members block until their target is done) and are interrupted when the fragment goes away.
 */
public class OverlayBindingActionService {

	private final BackgroundExecutor _executor;
	private final CollectionFragment _fragment;
	private final Map<Article, Map<String, View>> _overlays = new HashMap<Article, Map<String, View>>();
	private final Set<Future<?>> _runningTasks = new HashSet<Future<?>>();

	public OverlayBindingActionService(BackgroundExecutor executor, CollectionFragment collectionFragment) {
		_executor = executor;
		_fragment = collectionFragment;
	}

	/**
	 * Called once the collection context exists; from then on tasks stop with the fragment.
	 */
	public void postConstruct(CollectionContext collectionContext) {
		if (_fragment != null) {
			_fragment.getDestroyedSignal().add(_fragmentDestroyedHandler);
		}
	}

	public synchronized void registerOverlay(Article article, Overlay overlay, View view) {
		Map<String, View> views = _overlays.get(article);
		if (views == null) {
			views = new HashMap<String, View>();
			_overlays.put(article, views);
		}
		views.put(overlay.id, view);
	}

	public synchronized void unregisterOverlay(Article article, Overlay overlay) {
		final Map<String, View> views = _overlays.get(article);
		if (views != null) {
			views.remove(overlay.id);
			if (views.isEmpty()) {
				_overlays.remove(article);
			}
		}
	}

	public synchronized View getOverlayById(Article article, String id) {
		final Map<String, View> views = _overlays.get(article);
		return views != null ? views.get(id) : null;
	}

	/**
	 * Runs a binding task off the UI thread.
	 */
	public void execute(Runnable task) {
		if (task == null) {
			return;
		}
		final FutureTask<Void> future = new FutureTask<Void>(task, null) {
			@Override
			protected void done() {
				synchronized (OverlayBindingActionService.this) {
					_runningTasks.remove(this);
				}
			}
		};
		synchronized (this) {
			_runningTasks.add(future);
		}
		_executor.execute(future);
	}

	/**
	 * Interrupts every running binding task.
	 */
	public synchronized void cancelAll() {
		for (Future<?> future : new HashSet<Future<?>>(_runningTasks)) {
			future.cancel(true);
		}
		_runningTasks.clear();
	}

	private final Signal.Handler<Void> _fragmentDestroyedHandler = new Signal.Handler<Void>() {
		@Override
		public void onDispatch(Void data) {
			DpsLog.d(DpsLogCategory.OVERLAYS, "Fragment destroyed, cancelling binding tasks");
			cancelAll();
			synchronized (OverlayBindingActionService.this) {
				_overlays.clear();
			}
			_fragment.getDestroyedSignal().remove(this);
		}
	};
}
