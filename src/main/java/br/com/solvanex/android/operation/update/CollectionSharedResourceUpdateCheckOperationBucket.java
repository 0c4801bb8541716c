/*
 * Exposes the shared-resource update checks for one collection as bucket items, so the
 * OperationBucket base class can decide which to run and submit them. getItems reads the
 * collection's shared resources again on each call and wraps each reference in an anonymous item.
 * The item reports work only when the reference is not flagged for auto-update. When submitted,
 * the item requests the check from the operation manager and resumes it. The bucket supplies no
 * initial download progress, and its success and failure hooks do nothing.
 */
package br.com.solvanex.android.operation.update;

import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.SharedResource;
import br.com.solvanex.android.model.joins.UnversionedReference;
import br.com.solvanex.android.operation.FileListDownloadOperation;
import br.com.solvanex.android.operation.FileListDownloadProgress;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationBucket;
import br.com.solvanex.android.operation.OperationFactory;
import br.com.solvanex.android.operation.OperationTaskType;
import br.com.solvanex.android.utils.SharedResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CollectionSharedResourceUpdateCheckOperationBucket extends OperationBucket
{
    private final Collection _collection;
    private final OperationFactory _operationFactory;
    private final SharedResourceUtils _sharedResourceUtils;

    public CollectionSharedResourceUpdateCheckOperationBucket(Collection collection,
                                                              OperationFactory operationFactory,
                                                              SharedResourceUtils sharedResourceUtils)
    {
        _collection = collection;
        _operationFactory = operationFactory;
        _sharedResourceUtils = sharedResourceUtils;
    }

    @Override
    protected OperationBucketItem[] getItems()
    {
        // The set is fetched again on every call, so the items reflect the collection's current
        // shared resources rather than a snapshot taken at construction.
        Set<UnversionedReference<SharedResource>> sharedResources = _sharedResourceUtils.getSharedResourcesInCollection(_collection);

        List<OperationBucketItem> items = new ArrayList<OperationBucketItem>();

        // The loop variable is final because each anonymous item captures it and uses it later in
        // both of its methods.
        for (final UnversionedReference<SharedResource> reference : sharedResources)
        {
            items.add(new OperationBucketItem()
            {
                @Override
                public boolean needsToPerformOperation()
                {
                    // This is the inverse of the skip rule in
                    // CollectionSharedResourceUpdateCheckOperation: a reference flagged by
                    // shouldTryAutoUpdate needs no check.
                    return !reference.shouldTryAutoUpdate();
                }

                @Override
                public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener) throws Exception
                {
                    // Passes true as the last argument, where the non-bucket operation passes
                    // false. The returned operation can be null.
                    Operation op = _operationManager.requestOperation(OperationTaskType.SHARED_RESOURCE_UPDATE_CHECK,
                                                                      reference,
                                                                      new SharedResourceUpdateCheckOperationCreator(reference,
                                                                                                                    _collection,
                                                                                                                    _operationFactory),
                                                                      true);

                    // A null result is neither resumed nor replaced; it goes back to the caller as
                    // is.
                    if (op != null)
                    {
                        op.resume();
                    }

                    return op;
                }
            });
        }

        // An empty shared-resource set gives an empty array rather than null.
        return items.toArray(new OperationBucketItem[items.size()]);
    }

    @Override
    protected FileListDownloadProgress getInitialDownloadProgress()
    {
        // Returning null means the bucket starts with no download progress to report.
        return null;
    }

    /**
     * Nothing needs to happen here after the checks succeed.
     */
    @Override
    protected void onOperationSuccess()
    {

    }

    /**
     * Failures are ignored here; nothing is rolled back or retried.
     */
    @Override
    protected void onOperationFailure()
    {

    }
}
