/*
 * Runs file downloads on one thread pool whose size follows the current network type, and lets
 * several tasks share one runnable per destination file. createDownload checks its arguments,
 * reuses or creates a DpsDownloadRunnable keyed by destination path, and wraps it in a new
 * DpsDownloadTask. resumeTaskRunnable submits a runnable and records its Future, stopTaskRunnable
 * cancels that Future, and cancelTaskRunnable also drops the path entry. Network-change signals
 * from NetworkUtils resize the pool, and the maps are updated inside synchronized(this).
 */
package br.com.solvanex.android.downloadmanager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.logging.LoggingService;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.Entity;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.utils.NameValuePair;
import br.com.solvanex.android.utils.NetworkUtils;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DpsDownloadManager {

	/**
	 * Static, so the sizes chosen by adjustThreadPoolSize persist and the constructor reads them
	 * when it builds the pool.
	 */
	private static int _corePoolSize = 16;
	private static int _maxPoolSize = 16;
	private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.MILLISECONDS;
	private final ConnectivityManager _connectivityMgr;
	private final BlockingQueue<Runnable> _downloadWorkQueue;
	private final ThreadPoolExecutor _downloadThreadPool;
	/**
	 * Maps a destination path to the runnable writing it; a second request for the same path
	 * reuses this entry.
	 */
	private final Map<String, DpsDownloadRunnable> _currentRunnableMap;
	/**
	 * Maps a runnable to the Future from its latest submission, which stopTaskRunnable uses to
	 * cancel it.
	 */
	private final ConcurrentMap<DpsDownloadRunnable, Future<?>> _submittedRunnableMap;
	@Inject
	DpsDownloadRunnableFactory _downloadRunnableFactory;
	@Inject
	LoggingService _loggingService;
	@Inject
	NetworkUtils _networkUtils;

	@Inject
	public DpsDownloadManager() {
		// Must come before _networkUtils is used below, since the injected fields are null until
		// this runs.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		// create connectivity manager
		Context ctx = MainApplication.getApplication().getApplicationContext();
		_connectivityMgr = (ctx == null) ? null : (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// initialize network type
		NetworkInfo netInfo = (_connectivityMgr == null) ? null
				: _connectivityMgr.getActiveNetworkInfo();
		// The pool is still null here, so this only sets the static sizes that the pool is created
		// with next.
		if (netInfo != null)
			adjustThreadPoolSize(netInfo.getType(), netInfo.getSubtype());
		// create download thread pool
		_downloadWorkQueue = new LinkedBlockingDeque<Runnable>();
		// Core equals maximum and the queue is unbounded, so at most core-size threads run and
		// further downloads wait in the queue.
		_downloadThreadPool = new ThreadPoolExecutor(_corePoolSize,
				_maxPoolSize, 0, KEEP_ALIVE_TIME_UNIT, _downloadWorkQueue);
		// subscribe to network changed event
		_networkUtils.getNetworkChangedSignal().add(_networkChangedHandler);
		// create runnable maps
		_currentRunnableMap = new ConcurrentHashMap<String, DpsDownloadRunnable>();
		_submittedRunnableMap = new ConcurrentHashMap<DpsDownloadRunnable, Future<?>>();
	}

	private final Signal.Handler<PropertyChange<NetworkUtils>> _networkChangedHandler = new Signal.Handler<PropertyChange<NetworkUtils>>() {
		public void onDispatch(PropertyChange<NetworkUtils> signal) {
			NetworkInfo previousNetwork = (NetworkInfo) signal.getOldValue();
			NetworkInfo currentNetwork = (NetworkInfo) signal.getNewValue();
			// Compares references, so only a different, connected NetworkInfo triggers a resize; a
			// disconnect leaves the pool as it is.
			if ((currentNetwork != previousNetwork) && (currentNetwork != null) && currentNetwork.isConnected())
				adjustThreadPoolSize(currentNetwork.getType(), currentNetwork.getSubtype());
		}
	};

	public DpsDownloadTask createDownload(URL downloadFromURL,
			File downloadToTempFile, File downloadToFile, String fileMD5Hash,
			List<NameValuePair> postValues, Entity entity, Collection parentCollection, boolean isThumbnailDownload,
			IDpsDownloadTaskResponse taskResponse) {
		String missingDataMsg = null;
		if (downloadFromURL == null)
			missingDataMsg = "url parameter passed to DpsDownloadManager.createDownload is null";
		else if (downloadToTempFile == null)
			missingDataMsg = "temp parameter passed to DpsDownloadManager.createDownload is null";
		else if (downloadToFile == null)
			missingDataMsg = "destination parameter passed to DpsDownloadManager.createDownload is null";
		else if (taskResponse == null)
			missingDataMsg = "response parameter passed to DpsDownloadManager.createDownload is null";
		if (missingDataMsg != null) {
			DpsLog.e(DpsLogCategory.DOWNLOAD, missingDataMsg);
			_loggingService.createLogBuilder()
					.setClientEvent(LoggingService.ClientEvent.DownloadError)
					.setClientEventErrorType(LoggingService.ClientEventErrorType.missingData)
					.setMessage(missingDataMsg).send();
			// Callers get null instead of an exception and must check for it.
			return null;
		}
		DpsDownloadRunnable taskRunnable = null;
		DpsDownloadTask task;
		// Locked so that concurrent calls for the same destination get one runnable. Example: two
		// calls with the same downloadToFile path; the second finds the first runnable, and its
		// own URL, temp file and hash are ignored.
		synchronized (this) {
			String downloadToFilePath = downloadToFile.toString();
			taskRunnable = _currentRunnableMap.get(downloadToFilePath);
			if (taskRunnable == null) {
				taskRunnable = _downloadRunnableFactory.createRunnable(this,
						downloadFromURL, downloadToTempFile, downloadToFile,
						fileMD5Hash, postValues, entity, parentCollection, isThumbnailDownload);
				DpsLog.v(DpsLogCategory.DOWNLOAD,
						"DpsDownloadManager.createRunnable(%d)",
						taskRunnable.hashCode());
				_currentRunnableMap.put(downloadToFilePath, taskRunnable);
			}
		}
		// Each call gets its own task even when the runnable is shared; the task constructor
		// attaches the task to the runnable.
		task = new DpsDownloadTask(taskRunnable, taskResponse);
		DpsLog.v(DpsLogCategory.DOWNLOAD,
				"DpsDownloadManager.createDownload(task=%d, runnable=%d)",
				task.hashCode(), taskRunnable.hashCode());
		return task;
	}

	void resumeTaskRunnable(DpsDownloadRunnable taskRunnable) {
		synchronized (this) {
			// Submitting again replaces the Future recorded for this runnable.
			Future<?> submittedRunnable = _downloadThreadPool.submit(taskRunnable);
			_submittedRunnableMap.put(taskRunnable, submittedRunnable);
		}
	}

	void stopTaskRunnable(DpsDownloadRunnable taskRunnable) {
		synchronized (this) {
			Future<?> submittedRunnable = _submittedRunnableMap.get(taskRunnable);
			if (submittedRunnable != null) {
				_submittedRunnableMap.remove(taskRunnable);
				// Only a pending or running Future is cancelled; cancel(true) interrupts a running
				// thread, and remove takes a still-queued FutureTask off the work queue.
				if (!submittedRunnable.isDone() && !submittedRunnable.isCancelled()) {
					DpsLog.v(DpsLogCategory.DOWNLOAD,
							"DpsDownloadManager.stopTaskRunnable(%d)",
							taskRunnable.hashCode());
					submittedRunnable.cancel(true);
					_downloadThreadPool.remove((Runnable) submittedRunnable);
				}
			}
		}
	}

	void cancelTaskRunnable(DpsDownloadRunnable taskRunnable) {
		synchronized (this) {
			// Removing the path first means the next createDownload for this file builds a fresh
			// runnable; the nested lock in stopTaskRunnable is reentrant.
			String downloadToFilePath = taskRunnable.getDownloadToFile().toString();
			_currentRunnableMap.remove(downloadToFilePath);
			stopTaskRunnable(taskRunnable);
		}
	}
	
	/**
	 * Picks pool sizes from the network: the older mobile subtypes get 4 threads, the HSPA family
	 * and LTE get 16, and non-mobile networks get 16. A mobile subtype not listed matches no inner
	 * case and leaves the sizes unchanged. Example: EDGE sets core and maximum to 4.
	 */
	void adjustThreadPoolSize(int type, int subType) {
		switch (type) {
		case ConnectivityManager.TYPE_MOBILE:
			switch (subType) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_UMTS:
				// slower mobile networks
				_corePoolSize = 4;
				_maxPoolSize = 4;
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_LTE:
				// faster mobile networks
				_corePoolSize = 16;
				_maxPoolSize = 16;
				break;
			}
			break;
		default:
			// non-mobile networks
			_corePoolSize = 16;
			_maxPoolSize = 16;
			break;
		}
		// Resizes a live pool only when its core size differs, so a repeated network type changes
		// nothing.
		if ((_downloadThreadPool != null)
				&& (_downloadThreadPool.getCorePoolSize() != _corePoolSize)) {
			_downloadThreadPool.setCorePoolSize(_corePoolSize);
			_downloadThreadPool.setMaximumPoolSize(_maxPoolSize);
		}
	}
}
