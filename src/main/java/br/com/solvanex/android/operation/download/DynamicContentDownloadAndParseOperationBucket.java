/*
 * Downloads one dynamic content and its shared resources as a bucket of two items, both built
 * through the injected OperationFactory: one for the content itself, one for its shared resources.
 * The map _sharedResources records, by entity id, the version of each shared resource this bucket
 * refers to. It is filled while the second item checks whether a download is needed, and
 * overwritten with the versions that the shared-resource download list reports when its work is
 * done. Each recorded version is registered with PurgeManager as blocked by this bucket, and
 * triggerCompletion unregisters every entry. All access to the map synchronizes on the map itself.
 */
package br.com.solvanex.android.operation.download;

import br.com.solvanex.android.model.DynamicContent;
import br.com.solvanex.android.model.SharedResource;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.model.joins.DynamicContentSharedResource;
import br.com.solvanex.android.model.joins.UnversionedReference;
import br.com.solvanex.android.operation.FileListDownloadOperation;
import br.com.solvanex.android.operation.FileListDownloadProgress;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationBucket;
import br.com.solvanex.android.operation.OperationFactory;
import br.com.solvanex.android.operation.OperationList;
import br.com.solvanex.android.operation.OperationProgress;
import br.com.solvanex.android.operation.exceptions.OperationException;
import br.com.solvanex.android.operation.purge.PurgeManager;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.utils.SharedResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class DynamicContentDownloadAndParseOperationBucket extends OperationBucket {
    @Inject OperationFactory _operationFactory;
    @Inject PurgeManager _purgeManager;
    @Inject SharedResourceUtils _sharedResourceUtils;
    /**
     * Keyed by SharedResource.getEntityId(), so each entity holds one version at a time; every
     * value here carries a purge blocker that triggerCompletion releases.
     */
    private final Map<String, SharedResource> _sharedResources = new HashMap<String, SharedResource>();
    /**
     * Only its emptiness is read, as the result of hasSharedResourceToDownload.
     */
    private final List<SharedResource> _resourcesToDownload = new ArrayList<SharedResource>();
    private final CollectionElement _collectionElement;
    private final DynamicContent _dynamicContent;
    /**
     * Passed to both factory calls, and when true it also skips the installation check of the
     * shared-resource item.
     */
    private final boolean _isPrefetch;

    public DynamicContentDownloadAndParseOperationBucket(CollectionElement collectionElement, DynamicContent dynamicContent, boolean isPrefetch) {
        _collectionElement = collectionElement;
        _dynamicContent = dynamicContent;
        _isPrefetch = isPrefetch;
    }

    @Override
    protected OperationBucketItem[] getItems() {
        final OperationBucketItem downloadAndParse = new OperationBucketItem() {
            @Override
            public boolean needsToPerformOperation() {
                // Either missing state triggers the work; for example, content that is installed
                // but not parsed returns true.
                return !_dynamicContent.isInstalled() || !_dynamicContent.isParsed();
            }

            @Override
            public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener progressListener)
                    throws Exception {
                Operation op = _operationFactory.createDynamicContentDownloadAndParseOperationList(
                        _dynamicContent, _collectionElement, progressListener, _isPrefetch);
                op.start();
                return op;
            }
        };

        final OperationBucketItem sharedResourceDownloadAndParse = new OperationBucketItem() {
            // Because of short-circuiting, hasSharedResourceToDownload runs only when no manifest
            // update is due and this is not a prefetch. In the other cases no purge blockers are
            // registered and the map stays empty until the work-done handler fills it.
            @Override
            public boolean needsToPerformOperation() {
                // shared resources must be downloaded in any of the following conditions:
                // - the dynamic content's manifest should be updated and its shared resources should be re-checked
                // - the content is not being pre-fetched and one or more shared resources is not installed
                return _sharedResourceUtils.shouldUpdateManifestJson(_dynamicContent) ||
                        (!_isPrefetch && hasSharedResourceToDownload());
            }

            // Requires getManifestJson() to return non-null here, because its sharedResourcesMap
            // is read at once.
            private boolean hasSharedResourceToDownload() {
                synchronized (_sharedResources) {
                    for(DynamicContentSharedResource dynamicContentSharedResource : _dynamicContent.getManifestJson().sharedResourcesMap.values()) {
                        UnversionedReference<SharedResource> reference = dynamicContentSharedResource.getSharedResource();
                        SharedResource sharedResource = reference.getLatest();
                        // A reference with no latest version is neither blocked, recorded nor
                        // counted as needing a download.
                        if (sharedResource == null) {
                            continue;
                        }

                        // register this operation bucket as a purge blocker on this shared resource
                        _purgeManager.registerPurgeBlocker(sharedResource, DynamicContentDownloadAndParseOperationBucket.this, false);

                        if (!sharedResource.isInstalled()) {
                            // For example, with three referenced resources of which one is not
                            // installed, the list gains one entry and the method returns true.
                            _resourcesToDownload.add(sharedResource);
                        }
                        
                        // keep track of the referenced version instead of looking it up again
                        // during download
                        _sharedResources.put(sharedResource.getEntityId(), sharedResource);
                    }
                    return !_resourcesToDownload.isEmpty();
                }
            }

            @Override
            public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener progressListener)
                    throws Exception {
                OperationList op = _operationFactory.createDynamicContentSharedResourcesDownloadOperationList(
                        _dynamicContent, _collectionElement, progressListener, _isPrefetch);
                // The handler is attached before start so that it is already registered when the
                // list reports its work done.
                op.getWorkDoneSignal().add(_workDoneHandler);
                op.start();
                return op;
            }

            // Runs with the finished shared-resource list and swaps the recorded versions for the
            // ones that list actually used.
            private final Signal.Handler<Operation<OperationProgress>> _workDoneHandler = new Signal.Handler<Operation<OperationProgress>>() {
                @Override
                public void onDispatch(Operation<OperationProgress> result) {
                    // update the references whose latest version is already installed
                    if (_dynamicContent.getManifestJson() != null) {
                        for(DynamicContentSharedResource dynamicContentSharedResource : _dynamicContent.getManifestJson().sharedResourcesMap.values()) {
                            SharedResource sharedResource = dynamicContentSharedResource.getSharedResource().getLatest();
                            if (sharedResource != null && sharedResource.isInstalled()) {
                                // Called only for references whose latest version is already
                                // installed; the others are left as they are.
                                dynamicContentSharedResource.getSharedResource().update(false);
                            }
                        }
                    }

                    // Relies on the factory returning a SharedResourcesDownloadOperationList for
                    // the shared-resources list, or a ClassCastException follows.
                    SharedResourcesDownloadOperationList sharedResourcesDownloadOperationList =
                            (SharedResourcesDownloadOperationList) result;
                    List<SharedResource> sharedResources = sharedResourcesDownloadOperationList.getSharedResources();
                    synchronized (_sharedResources) {
                        // now that the references stored in the download operation are the ones that need to be
                        // referenced, overwrite the values of the previous map
                        for (SharedResource sharedResource : sharedResources) {
                            // put returns the version recorded before for the same entity id, or
                            // null if there was none.
                            SharedResource old = _sharedResources.put(sharedResource.getEntityId(), sharedResource);

                            // block the downloaded version from being purged and release the
                            // previously registered version if it differs
                            _purgeManager.registerPurgeBlocker(sharedResource, DynamicContentDownloadAndParseOperationBucket.this, false);

                            // Compares by identity. If the map held v1 and the download reports
                            // v2, v2 stays blocked and v1 is released. If the same object comes
                            // back, it is only registered again.
                            if (old != null && old != sharedResource) {
                                _purgeManager.unregisterPurgeBlocker(old, DynamicContentDownloadAndParseOperationBucket.this, false, false);
                            }
                        }
                    }
                }
            };
        };
        // The content item comes before the shared-resource item.
        OperationBucketItem[] items = new OperationBucketItem[]{
                downloadAndParse,
                sharedResourceDownloadAndParse
        };
        return items;
    }

    @Override
    protected FileListDownloadProgress getInitialDownloadProgress() {
        return null;
    }

    @Override
    protected void onOperationSuccess() {
    }

    @Override
    protected void onOperationFailure() {
    }

    /**
     * Returns the bucket's own map, not a copy, so callers see later replacements made by the
     * work-done handler.
     */
    public Map<String, SharedResource> getSharedResources() {
        synchronized(_sharedResources) {
            return _sharedResources;
        }
    }

    @Override
    protected void triggerCompletion() throws OperationException {
        // The finally block releases every recorded purge blocker even when the superclass
        // completion throws.
        try {
            super.triggerCompletion();
        } finally {
            synchronized (_sharedResources) {
                for (SharedResource sharedResource : _sharedResources.values()) {
                    _purgeManager.unregisterPurgeBlocker(sharedResource, DynamicContentDownloadAndParseOperationBucket.this, false, false);
                }
            }
        }
    }

    @Override
    public String getThreadDescription() {
        // Identifies the worker thread by the content id.
        return _dynamicContent.getId();
    }
}
