/*
 * Downloads a shared resource's manifest.json as a single file and marks the JSON part as
 * downloaded. doWork builds the delivery URL from the manifest href and then runs the base doWork.
 * startDownloads queues that one file as manifest.json under the shared resource roots. Progress
 * reporting is switched off. On success, DownloadPart.JSON is set and the shared resource is
 * persisted.
 */
package br.com.solvanex.android.operation.download;

import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.downloadmanager.DpsDownloadManager;
import br.com.solvanex.android.downloadmanager.DpsDownloadTask;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.DynamicContent;
import br.com.solvanex.android.model.Purgeable;
import br.com.solvanex.android.model.SharedResource;
import br.com.solvanex.android.operation.FileListDownloadOperation;
import br.com.solvanex.android.operation.OperationProgress;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;

public class SharedResourceJsonDownloadOperation extends FileListDownloadOperation {

    private final Collection _collection;
    private final DynamicContent _dynamicContent;
    private final SharedResource _sharedResource;
    /**
     * Starts null and is set only in doWork, so startDownloads depends on doWork having assigned
     * it first.
     */
    private String _sharedResourceJsonUrl = null;
    private final String _sharedResourceId;

    public SharedResourceJsonDownloadOperation(
            Collection collection,
            DynamicContent dynamicContent,
            SharedResource sharedResource,
            DpsDownloadManager downloadManager,
            ThreadUtils threadUtils,
            BackgroundExecutor singleDownloadExecutorService,
            SettingsService settingsService) throws IOException {

        // No progress listener is passed to the base class, matching the disabled progress updates
        // below.
        super(true, sharedResource.getTempRoot(), sharedResource.getRoot(), null, downloadManager, threadUtils, singleDownloadExecutorService, settingsService);
        // Neither cancelable nor pausable, the same as the resource download step.
        _isCancelable = false;
        _isPausable = false;
        _collection = collection;
        _dynamicContent = dynamicContent;
        _sharedResource = sharedResource;
        _sharedResourceId = sharedResource.getId();
    }

    @Override
    protected Purgeable getPurgeable() {
        return _sharedResource;
    }

    @Override
    public void doWork() throws Throwable {
        _sharedResourceJsonUrl = _settingsService.createDeliveryUrl(_sharedResource.getManifestJsonHref());
        super.doWork();

    }

    @Override
    protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads) {
        // Returns no progress object; since updateProgress is a no-op, nothing consumes it.
        return null;
    }

    // Never send callback with updated download progress for json download operations
    @Override
    protected void updateProgress(OperationProgress progress) { }

    @Override
    protected boolean shouldDownload(String source) {
        // The single manifest file is never filtered out.
        return true;
    }

    @Override
    protected void startDownloads() throws Exception {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning json download for shared resource: %s", _sharedResourceId);
        // The md5 argument is null, unlike the resource downloads, which pass each resource's md5.
        prepareAndStartDownload(_sharedResourceJsonUrl, _sharedResource.getTempRoot(), _sharedResource.getRoot(), "manifest.json", null, true, _dynamicContent, null, false);
    }

    @Override
    protected void onOperationSuccess() {
        // This flag is what the manifestJsonDownload item in SharedResourceDownloadOperationList
        // checks, so setting it stops that step from being submitted again.
        _sharedResource.setDownloaded(_key, SharedResource.DownloadPart.JSON);
        try {
            _sharedResource.persist();
        } catch (SQLException e) {
            // A persist failure is only logged; the in-memory flag stays set.
            DpsLog.e(DpsLogCategory.SHARED_RESOURCE, e, "Failed to persist json download flag for shared resource: %s", _sharedResourceId);
        }
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Successful json download for shared resource: %s", _sharedResourceId);
    }

    @Override
    protected void onOperationFailure() {
        DpsLog.w(DpsLogCategory.SHARED_RESOURCE, "Failed json download for shared resource: %s", _sharedResourceId);
    }
}
