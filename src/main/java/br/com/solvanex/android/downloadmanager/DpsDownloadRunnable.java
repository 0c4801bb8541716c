/*
 * Coordinates one download among many DpsDownloadTask objects: tasks attach, then start, resume,
 * pause or cancel, and the runnable keeps the set of active tasks and a _submitted flag so that
 * the manager is asked to run or stop it only when that set changes between empty and non-empty.
 * run() makes the request, streams into the temp file, checks the md5 and moves the file,
 * reporting progress to the active tasks. The outcome is stored once in _result and sent to every
 * attached task that is not cancelled. Any task that resumes afterwards gets the stored outcome
 * straight away.
 */
package br.com.solvanex.android.downloadmanager;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.ViewerExceptionCode;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.entitlement.EntitlementHelper;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.Entity;
import br.com.solvanex.android.operation.exceptions.DistributionException;
import br.com.solvanex.android.utils.FileUtils;
import br.com.solvanex.android.utils.HttpUtils;
import br.com.solvanex.android.utils.NameValuePair;
import br.com.solvanex.android.utils.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one URL to one destination file, for every DpsDownloadTask that asks for that file.
 * Bytes go to a temp file first (resumed with a Range request after a pause) and the file is moved
 * into place once complete and, when an md5 is given, verified. A destination that already exists
 * with the right md5 counts as downloaded without any network I/O.
 */
public class DpsDownloadRunnable implements Runnable {
    /**
     * Used both for the copy loop and for hashing, so progress is reported after each read of at
     * most 16384 bytes.
     */
    private static final int BUFFER_SIZE = 16 * 1024;

    /**
     * These are filled by the inject call in the constructor, before any field below is set.
     */
    @Inject EntitlementHelper _entitlementHelper;
    @Inject HttpUtils _httpUtils;
    @Inject FileUtils _fileUtils;
    @Inject NetworkUtils _networkUtils;

    private final DpsDownloadManager _downloadManager;
    private final URL _downloadFromUrl;
    /**
     * Holds the partial bytes between runs; its length is the offset a resumed request starts
     * from.
     */
    private final File _downloadToTempFile;
    private final File _downloadToFile;
    /**
     * When null, neither an existing destination nor a fresh download is checked.
     */
    private final String _md5;
    /**
     * When non-null, the request becomes a form POST instead of the entitlement GET.
     */
    private final List<NameValuePair> _postValues;
    private final Entity _entity;
    private final Collection _parentCollection;
    private final boolean _isThumbnailDownload;

    /** Guarded by this. */
    private final List<DpsDownloadTask> _attachedTasks = new ArrayList<DpsDownloadTask>();
    /** Started tasks that are neither paused nor cancelled. Guarded by this. */
    private final List<DpsDownloadTask> _activeTasks = new ArrayList<DpsDownloadTask>();
    /** Guarded by this. */
    private boolean _submitted = false;
    /** The outcome, once the download has ended. Guarded by this. */
    private DpsDownloadTaskStatus _result = null;
    /**
     * Set together with _result under this lock; it stays null on success.
     */
    private Throwable _error = null;

    /** Makes a resubmitted run wait until an interrupted earlier run has let go of the temp file. */
    private final Object _runLock = new Object();

    public DpsDownloadRunnable(DpsDownloadManager downloadManager, URL downloadFromUrl, File downloadToTempFile, File downloadToFile,
                               String md5, List<NameValuePair> postValues, Entity entity, Collection parentCollection,
                               boolean isThumbnailDownload) {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _downloadManager = downloadManager;
        _downloadFromUrl = downloadFromUrl;
        _downloadToTempFile = downloadToTempFile;
        _downloadToFile = downloadToFile;
        _md5 = md5;
        _postValues = postValues;
        _entity = entity;
        _parentCollection = parentCollection;
        _isThumbnailDownload = isThumbnailDownload;
    }

    public File getDownloadToFile() {
        return _downloadToFile;
    }

    /**
     * Attached tasks get the final outcome even if they are paused when the download ends.
     */
    synchronized void attachTask(DpsDownloadTask task) {
        _attachedTasks.add(task);
    }

    /**
     * A detached task no longer counts in isWanted, so if it was the last active one the copy loop
     * stops after its next read.
     */
    synchronized void detachTask(DpsDownloadTask task) {
        _attachedTasks.remove(task);
        _activeTasks.remove(task);
    }

    /**
     * Starting is the same as resuming; the contains check below keeps a task from being added
     * twice.
     */
    void start(DpsDownloadTask task) {
        resume(task);
    }

    void resume(DpsDownloadTask task) {
        DpsDownloadTaskStatus result;
        synchronized (this) {
            result = _result;
            // Only the first task to become active submits; for example, with A and B resuming, A
            // submits and B just joins the running download.
            if (result == null) {
                if (!_activeTasks.contains(task)) {
                    _activeTasks.add(task);
                }
                if (!_submitted) {
                    _submitted = true;
                    _downloadManager.resumeTaskRunnable(this);
                }
                return;
            }
        }
        // Already ended: the task is told at once.
        task.onTaskRunnableDone(result, _error);
    }

    /**
     * The download stops only once no started task wants it any more.
     */
    void pause(DpsDownloadTask task) {
        synchronized (this) {
            _activeTasks.remove(task);
            // With A and B active, A pausing changes nothing; when B also pauses the set is empty
            // and the manager stops the run. A finished run is never stopped here.
            if (_activeTasks.isEmpty() && _submitted && _result == null) {
                _submitted = false;
                _downloadManager.stopTaskRunnable(this);
            }
        }
    }

    void cancel(DpsDownloadTask task) {
        boolean forget;
        synchronized (this) {
            _activeTasks.remove(task);
            // The manager drops this runnable only when the last active task leaves before any
            // outcome exists; the task is told CANCELLED in every case.
            forget = _activeTasks.isEmpty() && _result == null;
            if (forget) {
                _submitted = false;
            }
        }
        if (forget) {
            _downloadManager.cancelTaskRunnable(this);
        }
        task.onTaskRunnableDone(DpsDownloadTaskStatus.CANCELLED, null);
    }

    @Override
    public void run() {
        synchronized (_runLock) {
            List<DpsDownloadTask> tasks;
            synchronized (this) {
                // Returns early for a runnable that already finished, or when every task paused
                // before the executor picked it up.
                if (_result != null || _activeTasks.isEmpty()) {
                    return;
                }
                tasks = new ArrayList<DpsDownloadTask>(_activeTasks);
            }
            for (DpsDownloadTask task : tasks) {
                task.onTaskRunnableStarted();
            }

            DpsDownloadTaskStatus status;
            Throwable error = null;
            try {
                // An existing destination with a matching md5 succeeds without any network
                // request.
                if (!isAlreadyDownloaded()) {
                    download();
                }
                status = DpsDownloadTaskStatus.SUCCEEDED;
            } catch (Throwable t) {
                // Thread.interrupted also clears the flag. A stopped run leaves _result null, and
                // pause has already reset _submitted, so a later resume submits again.
                if (Thread.interrupted() || !isWanted()) {
                    // Paused or cancelled: the tasks already know, and a resume continues from the temp file.
                    DpsLog.v(DpsLogCategory.DOWNLOAD, "Download of %s stopped", _downloadFromUrl);
                    return;
                }
                DpsLog.w(DpsLogCategory.DOWNLOAD, "Download of %s failed: %s", _downloadFromUrl, t);
                status = DpsDownloadTaskStatus.FAILED;
                error = t;
            }

            // The attached list is copied rather than the active one, so paused tasks also learn
            // the outcome.
            synchronized (this) {
                _result = status;
                _error = error;
                _submitted = false;
                tasks = new ArrayList<DpsDownloadTask>(_attachedTasks);
            }
            // The destination is done (or failed): the next request for it gets a fresh runnable.
            _downloadManager.cancelTaskRunnable(this);
            // cancelTaskRunnable interrupts the future of this very run; the flag is cleared so the
            // callbacks below run normally.
            Thread.interrupted();

            for (DpsDownloadTask task : tasks) {
                // A cancelled task is skipped because cancel already gave it its CANCELLED
                // callback.
                if (task.getStatus() != DpsDownloadTaskStatus.CANCELLED) {
                    task.onTaskRunnableDone(status, error);
                }
            }
        }
    }

    private boolean isAlreadyDownloaded() throws IOException {
        if (!_downloadToFile.exists()) {
            return false;
        }
        // The check ignores case; md5Of returns lowercase hex.
        return _md5 == null || _md5.equalsIgnoreCase(md5Of(_downloadToFile));
    }

    private synchronized boolean isWanted() {
        return !_activeTasks.isEmpty();
    }

    private void download() throws Exception {
        // The offline check comes before any directory or file work.
        if (!_networkUtils.isOnline()) {
            throw new DistributionException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "No network. ", null, _downloadFromUrl.toString(), 0);
        }
        // A null result from either call is reported as a space error.
        if (_fileUtils.ensureDirExists(_downloadToTempFile.getParentFile(), FileUtils.DirectoryLocation.CACHE) == null
                || _fileUtils.ensureDirExists(_downloadToFile.getParentFile(), FileUtils.DirectoryLocation.FINAL) == null) {
            throw new DistributionException(ViewerExceptionCode.NOT_ENOUGH_SPACE_TO_DOWNLOAD, "Cannot create download directories. ", null, _downloadFromUrl.toString(), 0);
        }

        // For example, 40000 bytes already on disk produce a request for bytes 40000 onwards.
        long existing = _downloadToTempFile.exists() ? _downloadToTempFile.length() : 0;
        Response response = request(existing);
        // A 416 reply to a ranged request means the offset is past the server's file, so the
        // partial bytes are dropped.
        if (response.code() == 416 && existing > 0) {
            // The temp file no longer matches the server's file: start over.
            response.close();
            _downloadToTempFile.delete();
            existing = 0;
            response = request(0);
        }

        ResponseBody body = response.body();
        try {
            if (!response.isSuccessful()) {
                ViewerExceptionCode code = response.code() == HttpURLConnection.HTTP_NOT_FOUND ? ViewerExceptionCode.NOT_FOUND : ViewerExceptionCode.BAD_RESPONSE;
                throw new DistributionException(code, "Download failed. ", null, _downloadFromUrl.toString(), response.code());
            }
            // A success code other than 206, such as 200, carries the whole file, so the offset no
            // longer applies.
            if (response.code() != 206 && existing > 0) {
                // The server sent the whole file, so the partial one is dropped.
                _downloadToTempFile.delete();
                existing = 0;
            }

            // With 40000 bytes existing and a content length of 60000, expected is 100000; an
            // unknown length gives -1.
            long contentLength = body == null ? -1 : body.contentLength();
            long expected = contentLength < 0 ? -1 : existing + contentLength;
            long total = existing;
            InputStream in = body.byteStream();
            OutputStream out = _fileUtils.createFileOutputStream(_downloadToTempFile);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    total += read;
                    // Checked after every write, so a pause or cancel stops the copy within one
                    // buffer; that last chunk is not reported as progress.
                    if (Thread.currentThread().isInterrupted() || !isWanted()) {
                        throw new InterruptedIOException("Download stopped");
                    }
                    reportProgress(total, expected);
                }
            } catch (IOException e) {
                // The stop exception is an IOException too and passes through here; run() tells a
                // stop from a failure by the interrupt flag or isWanted, not by the exception's
                // type.
                throw mapIoException(e);
            } finally {
                out.close();
            }
        } finally {
            if (body != null) {
                body.close();
            }
        }

        // A mismatch deletes the temp file, so the next attempt starts from zero rather than
        // resuming bad bytes.
        if (_md5 != null && !_md5.equalsIgnoreCase(md5Of(_downloadToTempFile))) {
            _downloadToTempFile.delete();
            throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "MD5 mismatch. ", null, _downloadFromUrl.toString(), 200);
        }
        // Removes a stale destination, such as one that failed the md5 check, before the move.
        if (_downloadToFile.exists()) {
            _downloadToFile.delete();
        }
        _fileUtils.moveFile(_downloadToTempFile, _downloadToFile);
        DpsLog.v(DpsLogCategory.DOWNLOAD, "Downloaded %s to %s%s", _downloadFromUrl, _downloadToFile, _isThumbnailDownload ? " (thumbnail)" : "");
    }

    /**
     * GET with the entity's delivery credentials, or a form POST when post values were given.
     */
    private Response request(long rangeStart) throws Exception {
        String url = _downloadFromUrl.toString();
        Map<String, String> headers = new HashMap<String, String>();
        // An offset of zero sends no Range header, so the whole file is asked for.
        if (rangeStart > 0) {
            headers.put("Range", "bytes=" + rangeStart + "-");
        }

        // Errors on this POST path reach the caller without going through mapIoException.
        if (_postValues != null) {
            FormBody.Builder form = new FormBody.Builder();
            for (NameValuePair pair : _postValues) {
                form.add(pair.getName(), pair.getValue());
            }
            Request.Builder builder = _httpUtils.createRequestBuilder().url(url).post(form.build());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            return _httpUtils.getHttpClient().newCall(builder.build()).execute();
        }

        try {
            return _entitlementHelper.performBasicHttpRequest(url, _entity, _parentCollection, headers).response;
        } catch (IOException e) {
            throw mapIoException(e);
        }
    }

    /**
     * The tasks are copied under the lock and called outside it, so their callbacks never run
     * while this is held.
     */
    private void reportProgress(long total, long expected) {
        List<DpsDownloadTask> tasks;
        synchronized (this) {
            tasks = new ArrayList<DpsDownloadTask>(_activeTasks);
        }
        for (DpsDownloadTask task : tasks) {
            task.onTaskRunnableProgress(total, expected);
        }
    }

    /**
     * A full disk and a lost network get their own codes; other errors stay as they are.
     */
    private Exception mapIoException(IOException e) {
        // String.valueOf turns a null message into "null", so the contains checks below cannot
        // throw.
        String message = String.valueOf(e.getMessage());
        ViewerExceptionCode code;
        // A full disk is tested first; any other IOException is mapped only when the device is
        // offline at that moment, and is otherwise returned unchanged.
        if (message.contains("ENOSPC") || message.contains("No space left")) {
            code = ViewerExceptionCode.NOT_ENOUGH_SPACE_TO_DOWNLOAD;
        } else if (!_networkUtils.isOnline()) {
            code = ViewerExceptionCode.NETWORK_UNAVAILABLE;
        } else {
            return e;
        }
        return new DistributionException(code, message + " ", e, _downloadFromUrl.toString(), 0);
    }

    private static String md5Of(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        // The signum of 1 keeps the number positive, and %032x pads it to 32 digits, so a digest
        // that starts with byte 0x0a still begins with "0a".
        return String.format("%032x", new BigInteger(1, digest.digest()));
    }
}
