package br.com.solvanex.android.content;

import android.graphics.Rect;

import br.com.solvanex.android.articlemodel.Dimension;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.image.RefCountedBitmap;
import br.com.solvanex.android.utils.concurrent.PrioritizedTaskScheduler;

import com.google.common.util.concurrent.ListenableFutureTask;

/**
 * Renders an asset into a bitmap off the UI thread. Requests run on the shared scheduler in
 * LoadPriority order; a new request or cancelRender drops the pending one, and a bitmap that
 * arrives for a dropped request is released rather than delivered.
 */
public abstract class AbstractRenderer {

	/**
	 * Receives the rendered bitmap (or null when rendering failed) on the rendering thread.
	 */
	public interface RenderCallback {
		void onRendered(RefCountedBitmap bitmap);
	}

	private final PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> _loadScheduler;
	private RenderRequest _pendingRequest = null;

	/** The size the content declares, in content units. */
	protected Dimension _contentDeclaredSize = null;
	/** View pixels per content unit wanted for the next render; 0 means the natural size. */
	protected volatile float _targetScale = 0f;
	/** The visible part in content units, for renderers that render only what is seen. */
	protected volatile Rect _viewport = null;

	public AbstractRenderer(PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> loadScheduler) {
		_loadScheduler = loadScheduler;
	}

	/**
	 * Renders now, on the calling thread.
	 */
	public abstract RefCountedBitmap render();

	public void setContentDeclaredSize(Dimension size) {
		_contentDeclaredSize = size;
	}

	public void setTargetScale(float scale) {
		_targetScale = scale;
	}

	public void setViewport(Rect viewport) {
		_viewport = viewport != null ? new Rect(viewport) : null;
	}

	/**
	 * Whether renders depend on the viewport and scale (so they are repeated when those change).
	 */
	public boolean isScalable() {
		return false;
	}

	/**
	 * Schedules a render under priority, replacing any pending request of this renderer.
	 */
	public synchronized void requestRender(LoadPriority priority, RenderCallback callback) {
		cancelRender();
		final RenderRequest request = new RenderRequest(callback);
		request.task = ListenableFutureTask.create(request, null);
		_pendingRequest = request;
		_loadScheduler.schedule(priority, request.task);
	}

	/**
	 * Drops the pending request, if any.
	 */
	public synchronized void cancelRender() {
		if (_pendingRequest != null) {
			_pendingRequest.cancel();
			_pendingRequest = null;
		}
	}

	private synchronized boolean finish(RenderRequest request) {
		if (_pendingRequest == request) {
			_pendingRequest = null;
			return true;
		}
		return false;
	}

	private final class RenderRequest implements Runnable {
		private final RenderCallback _callback;
		private volatile boolean _canceled = false;
		ListenableFutureTask<Void> task;

		RenderRequest(RenderCallback callback) {
			_callback = callback;
		}

		void cancel() {
			_canceled = true;
			if (task != null) {
				// A queued task then does nothing when its turn comes.
				task.cancel(false);
			}
		}

		@Override
		public void run() {
			if (_canceled) {
				return;
			}
			RefCountedBitmap bitmap = null;
			try {
				bitmap = render();
			} catch (OutOfMemoryError e) {
				DpsLog.e(DpsLogCategory.MEMORY, "Out of memory rendering %s", AbstractRenderer.this);
			} catch (RuntimeException e) {
				DpsLog.e(DpsLogCategory.CONTENT_PROCESSING, e, "Rendering %s failed", AbstractRenderer.this);
			}
			if (finish(this) && !_canceled) {
				_callback.onRendered(bitmap);
			} else if (bitmap != null) {
				bitmap.release();
			}
		}
	}
}
