/*
 * Finds the shared resources used by one collection and asks the operation manager to queue an
 * update check for each of them. doWork reads the set from SharedResourceUtils and loops over it
 * once. A reference already flagged by shouldTryAutoUpdate is only logged. Every other reference
 * gets a SharedResourceUpdateCheckOperationCreator, so the manager builds the actual check
 * operation only when it needs one.
 */
package br.com.solvanex.android.operation.update;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.SharedResource;
import br.com.solvanex.android.model.joins.UnversionedReference;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationFactory;
import br.com.solvanex.android.operation.OperationTaskType;
import br.com.solvanex.android.utils.SharedResourceUtils;

import java.util.Set;

public class CollectionSharedResourceUpdateCheckOperation extends Operation
{
    private final Collection _collection;
    private final OperationFactory _operationFactory;
    private final SharedResourceUtils _sharedResourceUtils;

    public CollectionSharedResourceUpdateCheckOperation(Collection collection, OperationFactory operationFactory, SharedResourceUtils sharedResourceUtils)
    {
        super(false);

        _collection = collection;
        _operationFactory = operationFactory;
        _sharedResourceUtils = sharedResourceUtils;
    }

    @Override
    protected void doWork() throws Throwable
    {
        Set<UnversionedReference<SharedResource>> sharedResources = _sharedResourceUtils.getSharedResourcesInCollection(_collection);

        // The logged count covers every shared resource in the collection, including those the
        // loop below skips.
        DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Checking for shared resource updates. Found %d shared resources in collection %s", sharedResources.size(), _collection.getId());

        for (UnversionedReference<SharedResource> reference : sharedResources)
        {
            // A reference whose shouldTryAutoUpdate is true gets no update-check request at all.
            if (reference.shouldTryAutoUpdate())
            {
                DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Shared resource needs update. Skipping update check. %s", reference.getEntityId());
            }
            else
            {
                // The request is keyed by task type and reference, and this operation does not
                // wait for the requested work. Unlike the bucket version, which passes true and
                // resumes the result, it passes false and ignores the return value.
                _operationManager.requestOperation(OperationTaskType.SHARED_RESOURCE_UPDATE_CHECK,
                                                   reference,
                                                   new SharedResourceUpdateCheckOperationCreator(reference,
                                                                                                 _collection,
                                                                                                 _operationFactory),
                                                   false);
            }
        }
    }

    @Override
    public String getThreadDescription()
    {
        // Identifies this operation by the collection id. The creator for this operation labels it
        // by the collection name instead.
        return _collection.getId();
    }
}
