/*
 * Prepares a piece of dynamic content's shared resources by running four steps in order: download
 * the manifest, parse it, download any shared resources it names that are not installed, and then
 * record the shared resources on the content. Sideloaded content skips every step, and a prefetch
 * runs only the two manifest steps. Each resource chosen in the download step is protected from
 * purging until the list completes, when triggerCompletion releases every one of those blockers.
 */
package br.com.solvanex.android.operation.download;

import br.com.solvanex.android.model.DynamicContent;
import br.com.solvanex.android.model.SharedResource;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.model.joins.DynamicContentSharedResource;
import br.com.solvanex.android.model.joins.UnversionedReference;
import br.com.solvanex.android.operation.FileListDownloadOperation;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationFactory;
import br.com.solvanex.android.operation.OperationList;
import br.com.solvanex.android.operation.OperationProgress;
import br.com.solvanex.android.operation.exceptions.OperationException;
import br.com.solvanex.android.operation.purge.PurgeManager;
import br.com.solvanex.android.utils.NetworkUtils;
import br.com.solvanex.android.utils.SharedResourceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

public class SharedResourcesDownloadOperationList extends OperationList {
    @Inject
    NetworkUtils _networkUtils;
    @Inject
    OperationFactory _operationFactory;
    @Inject
    PurgeManager _purgeManager;
    @Inject
    SharedResourceUtils _sharedResourceUtils;

    private final CollectionElement _collectionElement;
    private final DynamicContent _dynamicContent;
    private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener;
    private final boolean _isPrefetch;

    /**
     * Every resource the download step resolved, installed or not; each holds a purge blocker
     * owned by this list, and this list also serves as the lock for both lists.
     */
    private final List<SharedResource> _sharedResources = new ArrayList<>();
    /**
     * Subset of the resolved resources not yet installed; this is what the download bucket
     * receives.
     */
    private final List<SharedResource> _sharedResourcesToDownload = new ArrayList<>();

    public SharedResourcesDownloadOperationList(DynamicContent dynamicContent, CollectionElement collectionElement,
            FileListDownloadOperation.DownloadTaskProgressListener progressListener, boolean isPrefetch) {
        _collectionElement = collectionElement;
        _dynamicContent = dynamicContent;
        _progressListener = progressListener;
        _isPrefetch = isPrefetch;
    }

    @Override
    protected OperationListItem[] getItems() {
        final OperationListItem manifestJsonDownload = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // Skipped once the shared-resource objects part is already marked downloaded.
                return !_dynamicContent.isSideloaded() && !_dynamicContent.isDownloaded(DynamicContent.DownloadPart.SHARED_RESOURCE_OBJECTS);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                Operation op = _operationFactory.createManifestJsonDownloadOperation(_dynamicContent, _collectionElement.getCollection());
                op.start();
                return op;
            }
        };
        final OperationListItem manifestJsonParse = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                if (_dynamicContent.isSideloaded()) return false;
                // A missing manifest, or one whose entry count differs from the content's shared
                // resources, forces a parse; for example, three manifest entries against two known
                // resources returns true without asking the utilities.
                if (_dynamicContent.getManifestJson() == null
                        || _dynamicContent.getManifestJson().sharedResourcesMap.size() != _dynamicContent.getSharedResources().size()) {
                    return true;
                } else {
                    return _sharedResourceUtils.shouldTrySharedResourceUpdate(_dynamicContent);
                }
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException {
                // The parse operation is obtained from the content and resumed rather than
                // started.
                Operation op = _dynamicContent.getOrCreateManifestJsonParseOperation(_collectionElement);
                op.resume();
                return op;
            }
        };
        final OperationListItem sharedResourceDownloads = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                if (!_dynamicContent.isSideloaded() && !_isPrefetch) {
                    // Network state is read once, before the loop, so every entry uses the same
                    // answer.
                    final boolean isOnline = _networkUtils.isOnline();
                    synchronized (_sharedResources) {
                        // Reads the manifest without a null check, so this step relies on the
                        // earlier manifest steps having left one in place.
                        Iterator<DynamicContentSharedResource> sharedResourceIterator = _dynamicContent.getManifestJson().sharedResourcesMap.values().iterator();
                        while (sharedResourceIterator.hasNext()) {
                            final DynamicContentSharedResource contentSharedResource = sharedResourceIterator.next();
                            final UnversionedReference<SharedResource> reference = contentSharedResource.getSharedResource();
                            SharedResource current = reference.getCurrent();
                            SharedResource resourceToDownload = reference.getLatest();
                            // Example: when offline, with the latest version not installed and the
                            // current version installed, the installed current version is kept and
                            // nothing is queued for that entry; when online, the latest is always
                            // the choice.
                            if (!isOnline && !resourceToDownload.isInstalled() && current.isInstalled()) {
                                // avoid downloading latest when user is offline
                                // only do this if we have a current version installed.
                                resourceToDownload = current;
                            }
                            // keep it from being purged while this list runs
                            _purgeManager.registerPurgeBlocker(resourceToDownload, SharedResourcesDownloadOperationList.this, false);
                            // download it if its not there!
                            if (!resourceToDownload.isInstalled()) {
                                _sharedResourcesToDownload.add(resourceToDownload);
                            }
                            // remember it so its purge blocker is released on completion
                            _sharedResources.add(resourceToDownload);
                        }
                        // True only if at least one resolved resource still needs installing; an
                        // empty manifest map gives false.
                        return !_sharedResourcesToDownload.isEmpty();
                    }
                } else {
                    return false;
                }
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException {
                // The bucket is built from the list filled during the preceding check, so this
                // depends on needsToPerformOperation having run first.
                Operation op = _operationFactory.createSharedResourcesDownloadOperationBucket(
                        _collectionElement.getCollection(), _dynamicContent, _sharedResourcesToDownload, _progressListener);
                op.start();
                return op;
            }
        };
        final OperationListItem setSharedResources = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // Same guard as the resource downloads plus the downloaded-part check, so it runs
                // after those downloads only when the part is not yet recorded.
                return !_dynamicContent.isSideloaded() && !_isPrefetch && !_dynamicContent.isDownloaded(DynamicContent.DownloadPart.SHARED_RESOURCE_OBJECTS);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                Operation op = _operationFactory.createSetSharedResourcesOperation(_dynamicContent);
                op.start();
                return op;
            }
        };
        return new OperationListItem[]{manifestJsonDownload, manifestJsonParse, sharedResourceDownloads, setSharedResources};
    }

    /**
     * Returns the list field itself, not a copy; the lock covers only reading the reference.
     */
    public List<SharedResource> getSharedResources() {
        synchronized (_sharedResources) {
            return _sharedResources;
        }
    }

    @Override
    protected void triggerCompletion() throws OperationException {
        try {
            // The finally block releases the purge blockers even when the parent completion
            // throws, so a failing completion does not leave them blocked by this list.
            super.triggerCompletion();
        } finally {
            // Holding the same lock as the download check keeps the list from changing while
            // blockers are released.
            synchronized (_sharedResources) {
                for (SharedResource sharedResource : _sharedResources) {
                    _purgeManager.unregisterPurgeBlocker(sharedResource, this, false, false);
                }
            }
        }
    }

    @Override
    public String getThreadDescription() {
        // The content id serves as the label for this list's work.
        return _dynamicContent.getId();
    }
}
