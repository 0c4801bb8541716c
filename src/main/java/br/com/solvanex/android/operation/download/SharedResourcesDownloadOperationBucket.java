/*
 * Turns a list of shared resources into operation bucket items, one per resource. Each item
 * reports work only while its resource is not installed. When submitted, an item creates and
 * starts a shared-resource download operation list through the injected factory. The collection,
 * content and progress listener given to the constructor are passed to every such operation.
 */
package br.com.solvanex.android.operation.download;

import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.DynamicContent;
import br.com.solvanex.android.model.SharedResource;
import br.com.solvanex.android.operation.FileListDownloadOperation;
import br.com.solvanex.android.operation.FileListDownloadProgress;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationBucket;
import br.com.solvanex.android.operation.OperationFactory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class SharedResourcesDownloadOperationBucket extends OperationBucket {
    /**
     * Set by member injection after construction, not by the constructor, so it must be injected
     * before any item is submitted.
     */
    @Inject
    OperationFactory _operationFactory;

    private final Collection _collection;
    private final DynamicContent _dynamicContent;
    private final List<SharedResource> _sharedResources;
    private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener;

    public SharedResourcesDownloadOperationBucket(Collection collection, DynamicContent content,
            List<SharedResource> sharedResources, FileListDownloadOperation.DownloadTaskProgressListener progressListener) {
        _collection = collection;
        _dynamicContent = content;
        _sharedResources = sharedResources;
        _progressListener = progressListener;
    }

    @Override
    protected OperationBucketItem[] getItems() {
        final List<OperationBucketItem> itemList = new ArrayList<>();
        // Items keep the list order; an empty list yields an empty array, so the bucket has
        // nothing to run.
        for (final SharedResource sharedResource : _sharedResources) {
            itemList.add(new OperationBucketItem() {
                @Override
                public boolean needsToPerformOperation() {
                    // Read at call time rather than when the item is built, so it reflects the
                    // resource's install state whenever the bucket asks.
                    return !sharedResource.isInstalled();
                }

                @Override
                public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener)
                        throws Exception {
                    // Each item shares the bucket's collection and content and differs only in the
                    // resource it downloads.
                    Operation op = _operationFactory.createSharedResourceDownloadOperationList(_collection, _dynamicContent,
                            sharedResource, _progressListener);
                    op.start();
                    return op;
                }
            });
        }
        OperationBucketItem[] items = new OperationBucketItem[itemList.size()];
        for(int i = 0; i < items.length; i++) {
            items[i] = itemList.get(i);
        }
        return items;    }

    @Override
    protected FileListDownloadProgress getInitialDownloadProgress() {
        return null;
    }

    @Override
    protected void onOperationSuccess() {}

    @Override
    protected void onOperationFailure() {}

    @Override
    public String getThreadDescription() {
        // Labels this bucket's work by the content id, the same label the shared-resource list
        // uses.
        return _dynamicContent.getId();
    }
}
