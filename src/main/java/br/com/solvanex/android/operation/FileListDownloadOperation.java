package br.com.solvanex.android.operation;

import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.downloadmanager.DpsDownloadManager;
import br.com.solvanex.android.downloadmanager.DpsDownloadTask;
import br.com.solvanex.android.downloadmanager.DpsDownloadTaskStatus;
import br.com.solvanex.android.downloadmanager.IDpsDownloadTaskResponse;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.Entity;
import br.com.solvanex.android.model.Purgeable;
import br.com.solvanex.android.operation.purge.PurgeManager;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

/**
 * Downloads a list of files through the DpsDownloadManager into a root directory (through a temp
 * root) and waits for all of them. Subclasses queue the files in startDownloads; the operation
 * succeeds when every download succeeded.
 */
public abstract class FileListDownloadOperation extends Operation<OperationProgress> implements IDpsDownloadTaskResponse {
    /**
     * Receives byte counts so that a bucket can sum the progress of several operations.
     */
    public interface DownloadTaskProgressListener {
        /** Bytes added to the expected total. */
        void onDownloadBytesQueued(long bytes);

        /** Bytes newly received. */
        void onDownloadBytesTransferred(long bytes);
    }

    protected final SettingsService _settingsService;
    @Inject PurgeManager _purgeManager;

    /**
     * Task to the source (file name relative to the root) it was queued for.
     */
    protected final Map<DpsDownloadTask, String> _taskToSourceMap = new ConcurrentHashMap<DpsDownloadTask, String>();

    private final File _tempRoot;
    private final File _root;
    private final DownloadTaskProgressListener _listener;
    private final DpsDownloadManager _downloadManager;

    /**
     * Destination file to task, for downloads not yet done. Guarded by itself.
     */
    private final HashMap<File, DpsDownloadTask> _pendingDownloads = new HashMap<File, DpsDownloadTask>();
    /**
     * Last byte count each task reported, to turn running totals into increments.
     */
    private final Map<DpsDownloadTask, Long> _bytesReported = new ConcurrentHashMap<DpsDownloadTask, Long>();
    private volatile Throwable _downloadFailure = null;
    private volatile FileListDownloadProgress _fileListProgress = null;
    /**
     * Guards _fileListProgress assignment and the byte counts added to it.
     */
    private final Object _progressLock = new Object();

    /**
     * @param isStateChanging true when the operation changes its owner's download state with its key.
     */
    public FileListDownloadOperation(boolean isStateChanging, File tempRoot, File root, DownloadTaskProgressListener listener,
                                     DpsDownloadManager downloadManager, ThreadUtils threadUtils, BackgroundExecutor executor,
                                     SettingsService settingsService) throws IOException {
        super(isStateChanging);
        _tempRoot = tempRoot;
        _root = root;
        _listener = listener;
        _downloadManager = downloadManager;
        _settingsService = settingsService;

        _isCancelable = true;
        _isPausable = true;
    }

    protected abstract void startDownloads() throws Exception;

    protected abstract Purgeable getPurgeable();

    /**
     * @return the progress to report for the queued downloads, or null for none.
     */
    protected abstract OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads);

    protected abstract boolean shouldDownload(String source);

    protected abstract void onOperationSuccess() throws Throwable;

    protected abstract void onOperationFailure();

    /**
     * Called on a download thread when one file has been downloaded.
     */
    protected void onDownloadTaskSuccess(DpsDownloadTask task) {
    }

    /**
     * Queues the file at source (relative to baseUrl) for download to the root directory.
     *
     * @return the task, or null if shouldDownload rejects the source.
     */
    protected DpsDownloadTask prepareAndStartDownload(String baseUrl, String source, String md5, boolean start,
                                                      Entity entity, Collection parentCollection, boolean isThumbnail) throws IOException {
        if (!shouldDownload(source)) {
            return null;
        }
        String url = new URL(new URL(baseUrl), source).toString();
        return prepareAndStartDownload(url, _tempRoot, _root, source, md5, start, entity, parentCollection, isThumbnail);
    }

    /**
     * Queues url for download to root/fileName, written first to tempRoot/fileName.
     *
     * @return the task, or null if shouldDownload rejects the file name.
     */
    protected DpsDownloadTask prepareAndStartDownload(String url, File tempRoot, File root, String fileName, String md5, boolean start,
                                                      Entity entity, Collection parentCollection, boolean isThumbnail) throws IOException {
        if (!shouldDownload(fileName)) {
            return null;
        }
        File tempFile = new File(tempRoot, fileName);
        File destFile = new File(root, fileName);

        DpsDownloadTask task = _downloadManager.createDownload(new URL(url), tempFile, destFile, md5, null, entity, parentCollection, isThumbnail, this);
        if (task == null) {
            throw new IOException("Could not create a download for " + url);
        }

        _taskToSourceMap.put(task, fileName);
        synchronized (_pendingDownloads) {
            _pendingDownloads.put(destFile, task);
        }

        if (start) {
            task.start();
        }
        return task;
    }

    @Override
    protected void doWork() throws Throwable {
        try {
            startDownloads();
        } catch (Throwable t) {
            cancelPendingDownloads();
            onOperationFailure();
            throw t;
        }

        HashMap<File, DpsDownloadTask> pending;
        synchronized (_pendingDownloads) {
            pending = new HashMap<File, DpsDownloadTask>(_pendingDownloads);
        }
        OperationProgress progress = getOperationProgress(pending);
        if (progress instanceof FileListDownloadProgress) {
            synchronized (_progressLock) {
                _fileListProgress = (FileListDownloadProgress) progress;
                // Bytes the pending downloads received before this point count now.
                for (DpsDownloadTask task : pending.values()) {
                    Long bytes = _bytesReported.get(task);
                    if (bytes != null) {
                        _fileListProgress.addCurrentProgress(bytes);
                    }
                }
            }
            if (_listener != null) {
                _listener.onDownloadBytesQueued(progress.getMaxProgress());
            }
        }
        updateProgress(progress);

        synchronized (_pendingDownloads) {
            while (!_pendingDownloads.isEmpty() && _downloadFailure == null && getState() != OperationState.CANCELLED) {
                _pendingDownloads.wait();
            }
        }

        if (getState() == OperationState.CANCELLED) {
            cancelPendingDownloads();
            throw new CancellationException("Download cancelled: " + this);
        }

        if (_downloadFailure != null) {
            cancelPendingDownloads();
            onOperationFailure();
            throw _downloadFailure;
        }

        onOperationSuccess();
        // The content is on disk now: its size counts toward the purge budget from here on.
        _purgeManager.updatePurgeableSize(getPurgeable());
    }

    private List<DpsDownloadTask> pendingTasks() {
        synchronized (_pendingDownloads) {
            return new ArrayList<DpsDownloadTask>(_pendingDownloads.values());
        }
    }

    private void cancelPendingDownloads() {
        for (DpsDownloadTask task : pendingTasks()) {
            task.cancel();
        }
    }

    @Override
    public boolean cancel() {
        boolean cancelled = super.cancel();
        if (cancelled) {
            cancelPendingDownloads();
            synchronized (_pendingDownloads) {
                _pendingDownloads.notifyAll();
            }
        }
        return cancelled;
    }

    @Override
    public boolean pause() {
        boolean paused = super.pause();
        if (paused) {
            for (DpsDownloadTask task : pendingTasks()) {
                task.pause();
            }
        }
        return paused;
    }

    @Override
    public boolean resume() {
        boolean resumed = super.resume();
        if (resumed) {
            for (DpsDownloadTask task : pendingTasks()) {
                task.resume();
            }
        }
        return resumed;
    }

    // ---------------------------------------------------------------------------------------------
    // IDpsDownloadTaskResponse (download threads)
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onTaskStarted(DpsDownloadTask task) {
        DpsLog.v(DpsLogCategory.DOWNLOAD, "Download started: %s", task.getDownloadToFile());
    }

    @Override
    public void onTaskProgress(DpsDownloadTask task, long cTotalBytesRead, long cTotalBytesExpected) {
        long delta;
        FileListDownloadProgress progress;
        synchronized (_progressLock) {
            Long previous = _bytesReported.put(task, cTotalBytesRead);
            delta = cTotalBytesRead - (previous == null ? 0 : previous);
            progress = _fileListProgress;
            if (delta > 0 && progress != null) {
                progress.addCurrentProgress(delta);
            }
        }
        if (delta <= 0) {
            return;
        }
        if (_listener != null) {
            _listener.onDownloadBytesTransferred(delta);
        }
        if (progress != null) {
            updateProgress(progress);
        }
    }

    @Override
    public void onTaskDone(DpsDownloadTask task, DpsDownloadTaskStatus status, Throwable e) {
        if (status == DpsDownloadTaskStatus.SUCCEEDED) {
            onDownloadTaskSuccess(task);
        } else if (status == DpsDownloadTaskStatus.FAILED) {
            DpsLog.w(DpsLogCategory.DOWNLOAD, "Download failed: %s (%s)", task.getDownloadToFile(), e);
            if (_downloadFailure == null) {
                _downloadFailure = e != null ? e : new IOException("Download failed: " + task.getDownloadToFile());
            }
        } else if (status == DpsDownloadTaskStatus.CANCELLED && getState() != OperationState.CANCELLED && _downloadFailure == null) {
            _downloadFailure = new CancellationException("Download cancelled: " + task.getDownloadToFile());
        }

        _bytesReported.remove(task);
        task.release();
        synchronized (_pendingDownloads) {
            _pendingDownloads.remove(task.getDownloadToFile());
            _pendingDownloads.notifyAll();
        }
    }
}
