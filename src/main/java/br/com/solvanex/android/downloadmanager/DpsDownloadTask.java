/*
 * Per-caller handle over a possibly shared DpsDownloadRunnable. It keeps its own status, forwards
 * start, pause, resume and cancel to the runnable along with itself, and relays the runnable's
 * callbacks to its response object. Start and progress callbacks reach the response only while the
 * status is DOWNLOADING.
 */
package br.com.solvanex.android.downloadmanager;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;

import java.io.File;

public class DpsDownloadTask {
	private final DpsDownloadRunnable _taskRunnable;
	private final IDpsDownloadTaskResponse _response;
	private DpsDownloadTaskStatus _status = DpsDownloadTaskStatus.UNKNOWN;
	/**
	 * Serialises the control calls so that the status change and the runnable call happen
	 * together.
	 */
	private final Object _statusLock = new Object();

	public DpsDownloadTask(DpsDownloadRunnable taskRunnable, IDpsDownloadTaskResponse taskResponse) {
		_taskRunnable = taskRunnable;
		// Registering happens at construction, and release undoes it.
		_taskRunnable.attachTask(this);
		_response = taskResponse;
	}

	public File getDownloadToFile() {
		return _taskRunnable.getDownloadToFile();
	}
	
	public DpsDownloadTaskStatus getStatus() {
		return _status;
	}

	public void start() {
		synchronized (_statusLock) {
			_status = DpsDownloadTaskStatus.DOWNLOADING;
			_taskRunnable.start(this);
		}
	}

	public void pause() {
		synchronized (_statusLock) {
			// A cancelled task cannot be paused or resumed; start does not make this check.
			if (DpsDownloadTaskStatus.CANCELLED == _status) {
				DpsLog.e(DpsLogCategory.DOWNLOAD,
						"DpsDownloadTask.pause failed(_status=%s)",
						_status.toString());
			} else {
				_status = DpsDownloadTaskStatus.PAUSED;
				_taskRunnable.pause(this);
			}
		}
	}

	public void resume() {
		synchronized (_statusLock) {
			if (DpsDownloadTaskStatus.CANCELLED == _status) {
				DpsLog.e(DpsLogCategory.DOWNLOAD,
						"DpsDownloadTask.resume failed(_status=%s)",
						_status.toString());
			} else {
				_status = DpsDownloadTaskStatus.DOWNLOADING;
				_taskRunnable.resume(this);
			}
		}
	}

	public void cancel() {
		synchronized (_statusLock) {
			// Repeated cancels reach the runnable only once.
			if (_status != DpsDownloadTaskStatus.CANCELLED) {
				_status = DpsDownloadTaskStatus.CANCELLED;
				_taskRunnable.cancel(this);
			}
		}
	}

	public void release() {
		_taskRunnable.detachTask(this);
	}

	void onTaskRunnableStarted() {
		if (_status == DpsDownloadTaskStatus.DOWNLOADING)
			_response.onTaskStarted(this);
	}

	void onTaskRunnableProgress(long cTotalBytesRead, long cTotalBytesExpected) {
		if (_status == DpsDownloadTaskStatus.DOWNLOADING)
			_response.onTaskProgress(this, cTotalBytesRead, cTotalBytesExpected);
	}

	/**
	 * Always relayed, and it overwrites any status, including CANCELLED.
	 */
	void onTaskRunnableDone(DpsDownloadTaskStatus status, Throwable e) {
		_status = status;
		_response.onTaskDone(this, _status, e);
	}
}
