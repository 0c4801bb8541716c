/*
 * Downloads every resource listed in a shared resource's parsed manifest, after first reusing
 * matching files from other stored versions of the same shared resource. startDownloads returns
 * early if the resource is installed. Otherwise it copies md5-matching files from each prior
 * version while blocking that version's purge, then queues one download per resource, in priority
 * order, through the inherited prepareAndStartDownload. _validResources maps each trimmed source
 * path to its Resource, so getOperationProgress can sum the expected lengths of pending tasks. On
 * success the JSON_RESOURCES part is marked downloaded and persisted.
 */
package br.com.solvanex.android.operation.download;

import br.com.solvanex.android.articlemodel.parser.ArticleReaderException;
import br.com.solvanex.android.articlemodel.parser.ManifestJsonReader;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.downloadmanager.DpsDownloadManager;
import br.com.solvanex.android.downloadmanager.DpsDownloadTask;
import br.com.solvanex.android.model.Purgeable;
import br.com.solvanex.android.model.SharedResource;
import br.com.solvanex.android.model.vo.ManifestJsonDescriptor;
import br.com.solvanex.android.model.vo.Resource;
import br.com.solvanex.android.operation.FileListDownloadOperation;
import br.com.solvanex.android.operation.FileListDownloadProgress;
import br.com.solvanex.android.operation.OperationProgress;
import br.com.solvanex.android.operation.purge.PurgeManager;
import br.com.solvanex.android.utils.DatabaseUtils;
import br.com.solvanex.android.utils.FileUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;
import br.com.solvanex.android.utils.factories.StreamFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import javax.inject.Inject;

public class SharedResourceDownloadOperation extends FileListDownloadOperation  {

    /**
     * Filled by field injection rather than by the constructor, so it stays null until the
     * injector has run; startDownloads dereferences it whenever prior versions exist.
     */
    @Inject
    PurgeManager _purgeManager;

    private final SharedResource _sharedResource;
    /**
     * Keyed by the resource href with the leading characters trimmed, which is the same string
     * passed as the download source. It is filled in startDownloads and looked up in
     * getOperationProgress.
     */
    private final Map<String, Resource> _validResources= new HashMap<String, Resource>();
    private final String _sharedResourceId;

    private final DatabaseUtils _databaseUtils;
    private final FileUtils _fileUtils;
    private final StreamFactory _streamFactory;
    private final ManifestJsonReader _manifestJsonReader;

    public SharedResourceDownloadOperation(
            SharedResource sharedResource,
            DownloadTaskProgressListener progressListener,
            DpsDownloadManager downloadManager,
            BackgroundExecutor singleDownloadExecutorService,
            ThreadUtils threadUtils,
            SettingsService settingsService,
            DatabaseUtils databaseUtils,
            FileUtils fileUtils,
            StreamFactory streamFactory,
            ManifestJsonReader manifestJsonReader) throws IOException {

        super(true, sharedResource.getTempRoot(), sharedResource.getRoot(), progressListener, downloadManager, threadUtils, singleDownloadExecutorService, settingsService);
        // Both flags are cleared, so the base class treats this operation as neither cancelable
        // nor pausable; the cancel, pause and resume overrides below only add logging before
        // delegating.
        _isCancelable = false;
        _isPausable = false;
        _databaseUtils = databaseUtils;
        _fileUtils = fileUtils;
        _streamFactory = streamFactory;
        _manifestJsonReader = manifestJsonReader;
        _sharedResource = sharedResource;
        _sharedResourceId = sharedResource.getId();
    }

    @Override
    public void doWork() throws Throwable {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning download for shared resource: %s", _sharedResourceId);
        super.doWork();
    }

    @Override
    protected Purgeable getPurgeable() {
        return _sharedResource;
    }

    @Override
    protected void startDownloads() throws IOException, ArticleReaderException, SQLException {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Initializing download for shared resource: %s", _sharedResourceId);
        // An installed shared resource gets no copying and no queued downloads.
        if(_sharedResource.isInstalled()) {
            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Shared resource is already installed. Returning immediately: %s", _sharedResourceId);
            return;
        }

        // The manifest href length minus one is the number of leading characters dropped from each
        // resource href. For example, a 20-character manifest href gives 19, and substring(19)
        // keeps everything after the 19th character. Every resource href must be at least that
        // long, or substring throws.
        int hrefDestinationFrontTrim = _sharedResource.getManifestJsonHref().length() - 1;
        // The manifest must already be parsed here; a null descriptor would throw immediately.
        Collection<Resource> resources = _sharedResource.getManifestJson().resources.values();

        // A null or empty list skips all copying and goes straight to queuing downloads.
        List<SharedResource> priorSharedResources = _databaseUtils.getOtherVersionSharedResources(_sharedResource);
        if(null != priorSharedResources && !priorSharedResources.isEmpty()) {
            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Found %d prior versions of the shared resource to copy files from: %s", priorSharedResources.size(), _sharedResourceId);
            boolean wasFileCopied = false;
            for(SharedResource priorSharedResource : priorSharedResources) {
                /*
                 * Register this operation with the purge manager, preventing the purge manager from
                 * purging the old shared resource while we're trying to copy things out of it.
                 */
                _purgeManager.registerPurgeBlocker(priorSharedResource, this, false);

                try {
                    // Only prior versions whose manifest was downloaded are considered as copy
                    // sources.
                    if(priorSharedResource.isDownloaded(SharedResource.DownloadPart.JSON)) {
                        DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Prior shared resource version %s has something downloaded. Checking for files to copy to new version. %s", priorSharedResource.getLocalStorageId(), _sharedResource.getLocalStorageId());

                        // Get descriptor from purgeable, or from file, if need be.
                        ManifestJsonDescriptor descriptor = priorSharedResource.getManifestJson();
                        // When the prior version has no descriptor in memory, its manifest.json is
                        // parsed from disk. The result is used only locally and is not stored on
                        // the prior resource.
                        if(descriptor == null) {
                            String sharedResourceRoot = priorSharedResource.getRoot().getAbsolutePath();
                            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning manifest json parse of old version of shared resource \"%s\" at path \"%s\"", priorSharedResource.getId(), sharedResourceRoot);
                            File file = _fileUtils.createFile(sharedResourceRoot + File.separatorChar + "manifest.json");
                            InputStream is = _streamFactory.createFileInputStream(file);
                            descriptor  = _manifestJsonReader.readManifestJson(is);
                        }

                        // Build a map of the resources from the old version of the shared resource, with the md5 being the key to the resource
                        HashMap<String, Resource> priorResourceMap = new HashMap<String, Resource>();
                        for(Resource resource : descriptor.resources.values()) {
                            // Keying by md5 means that resources with the same hash collapse to
                            // the last one put, so each hash maps to a single source file.
                            priorResourceMap.put(resource.md5, resource);
                        }

                        // The trim length is computed from the prior version's own manifest href,
                        // because its prefix can differ in length from the current one.
                        int hrefSourceFrontTrim = priorSharedResource.getManifestJsonHref().length() - 1;

                        // The |= keeps the flag true once any version copied a file, so a later
                        // version copying nothing does not reset it.
                        wasFileCopied |= _fileUtils.copyMatchingResourcesBetweenPurgeables(priorSharedResource, priorResourceMap, hrefSourceFrontTrim, _sharedResource, resources, hrefDestinationFrontTrim);
                    }
                } catch (Exception e) {
                    // A failure with one prior version is logged and the loop moves on to the
                    // next; downloads are still queued afterwards.
                    DpsLog.e(DpsLogCategory.SHARED_RESOURCE, e, "Failed to copy files from shared resource \"%s\"", priorSharedResource.getId());
                } finally {
                    // Runs on success and on exception, so every registerPurgeBlocker call is
                    // paired with an unregister for the same version.
                    _purgeManager.unregisterPurgeBlocker(priorSharedResource, this, false, false);
                }
            }
            if(wasFileCopied) {
                // The stored size is recomputed only when files were actually copied into this
                // version.
                _purgeManager.updatePurgeableSize(_sharedResource);
            }
        } else {
            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Couldn't find any prior versions of the shared resource to copy files from: %s", _sharedResourceId);
        }

        // PriorityQueue uses the Resource's natural ordering, so Resource must be Comparable or
        // construction throws ClassCastException. Polling, unlike iterating, yields the elements
        // in that order.
        PriorityQueue<Resource> prioritizedResources = new PriorityQueue<Resource>(resources);
        Resource resource;
        while((resource = prioritizedResources.poll()) != null){
            // The delivery URL is built from the full, untrimmed href.
            String sharedResourceUrl = _settingsService.createDeliveryUrl(resource.href);
            String source = resource.href.substring(hrefDestinationFrontTrim);
            _validResources.put(source, resource);
            // Every manifest resource is queued here, including any copied from a prior version;
            // shouldDownload never filters one out.
            prepareAndStartDownload(sharedResourceUrl, _sharedResource.getTempRoot(), _sharedResource.getRoot(), source, resource.md5, true, _sharedResource, null, false);
        }
    }

    @Override
    protected boolean shouldDownload(String source) {
        return true;
    }

    @Override
    public boolean cancel() {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Cancelling download for shared resource: %s", _sharedResourceId);
        return super.cancel();
    }

    @Override
    public boolean pause() {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Pausing download for shared resource: %s", _sharedResourceId);
        return super.pause();
    }

    @Override
    public boolean resume() {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Resuming download for shared resource: %s", _sharedResourceId);
        return super.resume();
    }

    @Override
    protected void onOperationSuccess() {
        // The primaryDownload item in SharedResourceDownloadOperationList checks this flag to
        // decide whether this step still needs to run.
        _sharedResource.setDownloaded(_key, SharedResource.DownloadPart.JSON_RESOURCES);
        try {
            _sharedResource.persist();
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.SHARED_RESOURCE, e, "Failed to persist resources download flag for shared resource: %s", _sharedResourceId);
        }
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Successful download for shared resource: %s", _sharedResourceId);
    }

    @Override
    protected void onOperationFailure() {
        DpsLog.w(DpsLogCategory.SHARED_RESOURCE, "Failed download for shared resource: %s", _sharedResourceId);
    }

    @Override
    protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads) {
        // Sums resource lengths over the tasks still pending. For example, pending tasks for
        // resources of length 1000 and 500 give 1500. A task with no source in _taskToSourceMap,
        // or with a source missing from _validResources, adds nothing.
        int maxProgress = 0;
        Collection<DpsDownloadTask> downloadTasks = pendingDownloads.values();
        for(DpsDownloadTask task : downloadTasks) {
            String source = _taskToSourceMap.get(task);
            if(source != null) {
                Resource resource = _validResources.get(source);
                if(resource != null) {
                    maxProgress += resource.length;
                } else {
                    DpsLog.w(DpsLogCategory.SHARED_RESOURCE, "Failed to find a matching resource in the manifest resource list. This resource will not contribute to maximum download progress. %s", source);
                }
            }
        }
        return new FileListDownloadProgress(maxProgress);
    }

    @Override
    public String getThreadDescription() {
        return _sharedResourceId;
    }
}
