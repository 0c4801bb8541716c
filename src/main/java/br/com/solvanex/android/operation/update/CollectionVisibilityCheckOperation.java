/*
 * Renews the content-visibility data of a filtered collection without fetching a new collection
 * version. It builds a minimal descriptor from the current entity and asks EntitlementService for
 * visibility over the collection's restricted-content metadata. It records the new expiry and then
 * points the reference at the filtered collection built from that descriptor. Unlike
 * CollectionUpdateCheckOperation, it does not call setUpdateCompleted and does not touch the edge
 * auth token.
 */
package br.com.solvanex.android.operation.update;

import br.com.solvanex.android.entitlement.EntitlementService;
import br.com.solvanex.android.model.FilteredCollection;
import br.com.solvanex.android.model.joins.UnversionedReference;
import br.com.solvanex.android.model.vo.CollectionDescriptor;

import javax.inject.Inject;

public class CollectionVisibilityCheckOperation extends EntityUpdateCheckOperation
{
    /**
     * Supplied by the members injector; it is null until injection runs.
     */
    @Inject EntitlementService _entitlementService;

    private UnversionedReference<FilteredCollection> _collection;

    public CollectionVisibilityCheckOperation(UnversionedReference<FilteredCollection> collection)
    {
        super(collection);
        _collection = collection;
    }

    @Override
    protected void doWork() throws Throwable
    {
        FilteredCollection currentEntity = _collection.getCurrent();

        // The descriptor carries only the id, the self link and the sideload flag from the current
        // entity, plus the visibility response set below.
        CollectionDescriptor desc = new CollectionDescriptor();
        desc.entityId = currentEntity.getEntityId();
        desc.selfHref = currentEntity.getEdsCollection().getSelfHref();
        desc.isSideloaded = false;

        desc.contentVisibilityResponse = _entitlementService.getContentVisibility(_collection.getCurrent().getRestrictedContentMetadataMap());

        if (desc.contentVisibilityResponse != null)
        {
            // Expiry is the response timestamp plus its duration; when there is no response, the
            // previous expiry stays in place.
            _collection.setVisibilityExpireTimestamp(desc.contentVisibilityResponse.timestamp + desc.contentVisibilityResponse.duration);
        }

        // The resulting entity depends on the visibility response placed in the descriptor.
        FilteredCollection latestEntity = _entityFactory.getOrCreateFilteredCollection(desc);

        // Save the collection, and ensure it is referenced
        latestEntity.persist();
        _collection.setLatest(latestEntity);
        _collection.persist();
    }

    @Override
    public String getThreadDescription()
    {
        // Uses the reference's toString as the thread description.
        return _collection.toString();
    }
}
