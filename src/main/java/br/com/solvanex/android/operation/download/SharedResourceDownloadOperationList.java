/*
 * Runs the three steps that take a shared resource to a fully downloaded state: download
 * manifest.json, parse it into memory, then download the resources it lists. getItems returns them
 * in that order. Each item's needsToPerformOperation reads state from the SharedResource, and
 * submitOperation gets or creates that step's operation from the SharedResource and resumes it.
 * The order matters because the parse reads the downloaded file and the resource download reads
 * the parsed manifest.
 */
package br.com.solvanex.android.operation.download;

import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.DynamicContent;
import br.com.solvanex.android.model.SharedResource;
import br.com.solvanex.android.operation.FileListDownloadOperation;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationList;
import br.com.solvanex.android.operation.OperationProgress;

public class SharedResourceDownloadOperationList extends OperationList {

    private final Collection _collection;
    private final DynamicContent _dynamicContent;
    private final SharedResource _sharedResource;
    private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener;

    public SharedResourceDownloadOperationList(
            Collection collection,
            DynamicContent dynamicContent,
            SharedResource sharedResource,
            FileListDownloadOperation.DownloadTaskProgressListener progressListener) {
        _collection = collection;
        _dynamicContent = dynamicContent;
        _sharedResource = sharedResource;
        _progressListener = progressListener;
    }

    @Override
    protected OperationListItem[] getItems() {
        OperationListItem manifestJsonDownload = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // Has this shared resource downloaded the manifest?
                return !_sharedResource.isDownloaded(SharedResource.DownloadPart.JSON);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                // Getting or creating through the SharedResource means repeated submissions can
                // reuse an operation it already holds instead of starting a second one.
                Operation operation = _sharedResource.getOrCreateSharedResourceJsonDownloadOperation(_collection, _dynamicContent);
                operation.resume();
                return operation;
            }
        };

        OperationListItem manifestJsonParse = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // Unlike the other two items, this checks in-memory state rather than a persisted
                // flag, so parsing is needed again whenever the descriptor is not held, even
                // though the JSON flag is set.
                return _sharedResource.getManifestJson() == null;
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                Operation operation = _sharedResource.getOrCreateSharedResourceJsonParseOperation();
                operation.resume();
                return operation;
            }
        };

        OperationListItem primaryDownload = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // Has the resource completed downloading?
                return !_sharedResource.isDownloaded(SharedResource.DownloadPart.JSON_RESOURCES);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                // Only this step receives the progress listener; the manifest steps report no
                // progress.
                Operation operation = _sharedResource.getOrCreateSharedResourceDownloadOperation(_progressListener);
                operation.resume();
                return operation;
            }
        };

        // The array order is the dependency order: download, then parse, then resources.
        return new OperationListItem[] {
                manifestJsonDownload,
                manifestJsonParse,
                primaryDownload
        };
    }
}
