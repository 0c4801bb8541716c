/*
 * Refreshes one non-search filtered collection. It fetches the latest collection descriptor and
 * fills in its content-visibility data. It then stores the edge auth token, processes dependencies
 * when the descriptor is new to the entity factory, and points the reference at the resulting
 * FilteredCollection. Visibility is checked again only when it is forced, the descriptor changed,
 * the stored visibility expired, or an auto-update flag is set. Otherwise the map and hash come
 * from the previous filtered data. _helper comes from field injection, so it must be injected
 * before doWork runs. Search collections are left untouched.
 */
package br.com.solvanex.android.operation.update;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.entitlement.ContentVisibilityResponse;
import br.com.solvanex.android.entitlement.EdgeAuthToken;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.FilteredCollection;
import br.com.solvanex.android.model.FilteredCollectionData;
import br.com.solvanex.android.model.joins.UnversionedReference;
import br.com.solvanex.android.model.vo.CollectionDescriptor;
import br.com.solvanex.android.model.vo.EntityDescriptor;
import br.com.solvanex.android.operation.helpers.CollectionDependencyHelper;

import javax.inject.Inject;

public class CollectionUpdateCheckOperation extends EntityUpdateCheckOperation
{
    /**
     * Set by the members injector, not by the constructor, so it stays null until injection has
     * run.
     */
    @Inject CollectionDependencyHelper _helper;

    private UnversionedReference<FilteredCollection> _collection;
    /**
     * Only passed on to the dependency helper in processDependencies.
     */
    private boolean _isTopLevelCollection;
    private boolean _forceVisibilityCheck;

    public CollectionUpdateCheckOperation(UnversionedReference<FilteredCollection> collection,
                                          boolean isTopLevelCollection,
                                          boolean forceVisibilityCheck)
    {
        super(collection);
        _collection = collection;
        _isTopLevelCollection = isTopLevelCollection;
        _forceVisibilityCheck = forceVisibilityCheck;
    }

    @Override
    protected void doWork() throws Throwable
    {
        FilteredCollection currentCollection = _collection.getCurrent();

        // A search collection skips the whole update, including the logging, and finishes without
        // error.
        if (!currentCollection.isSearch())
        {
            DpsLog.i(DpsLogCategory.PERFORMANCE,       "Update Requested: %s", DpsLog.getName(currentCollection));
            DpsLog.i(DpsLogCategory.CONTENT_UPDATE,    "Update Requested: %s", DpsLog.getName(currentCollection));

            // getLatestVersion comes from the supertype; its result is cast because this operation
            // only handles collection descriptors.
            CollectionDescriptor desc = (CollectionDescriptor) getLatestVersion();

            DpsLog.i(DpsLogCategory.PERFORMANCE,       "Update Response: %s", DpsLog.getName(currentCollection));
            DpsLog.i(DpsLogCategory.CONTENT_UPDATE,    "Update Response: %s", DpsLog.getName(currentCollection));

            // A missing descriptor fails the operation before any state is changed.
            if (desc == null)
            {
                throw new Throwable("Get latest version did not produce a new descriptor.");
            }

            // Check if restricted content visibility is required
            // Do not check when _forceVisibilityCheck is false if:
            //  1) Persisted collection in db is the same as the retrieved collection from EDS
            //  2) Persisted collection in db visibility has not expired
            //  3) Persisted collection does not have shouldForceAutoUpdate == true
            //  4) Persisted collection does not have shouldTryAutoUpdate == true
            if (_forceVisibilityCheck ||
                !_collection.getLatest().getEdsCollection().isSame(desc) ||
                _collection.getVisibilityExpireTimestamp() <= System.currentTimeMillis() ||
                _collection.shouldForceAutoUpdate() ||
                _collection.shouldTryAutoUpdate())
            {
                // The helper's response replaces any visibility response that the descriptor
                // already carried.
                desc.contentVisibilityResponse = _helper.checkRestrictedContentVisibility(desc);

                if (desc.contentVisibilityResponse != null)
                {
                    // The expiry is timestamp plus duration. For example, a timestamp of 1000 and
                    // a duration of 500 store 1500, so a later run checks again once the current
                    // time reaches 1500.
                    _collection.setVisibilityExpireTimestamp(desc.contentVisibilityResponse.timestamp + desc.contentVisibilityResponse.duration);
                }
            }
            else
            {
                // If there is no previous filtered data, contentVisibilityResponse keeps whatever
                // getLatestVersion put in the descriptor.
                FilteredCollectionData previousData = _collection.getLatest().getFilteredCollectionData();

                if (previousData != null)
                {
                    // Previously checked collection. Add content visibility response from filtered collection data
                    desc.contentVisibilityResponse = new ContentVisibilityResponse();
                    desc.contentVisibilityResponse.contentVisibilityMap = previousData.getVisibilityMap();
                    desc.contentVisibilityResponse.hash = previousData.getVisibilityHash();
                }
            }

            // Persist the edge auth token
            Collection edsCollection = currentCollection.getEdsCollection();
            // The token is written to the EDS collection of the current entity, not of the latest
            // entity created below.
            edsCollection.setEdgeAuthToken(new EdgeAuthToken(desc.edgeAuthToken,
                                                             desc.edgeAuthTokenTimestamp,
                                                             desc.edgeAuthTokenDuration,
                                                             desc.edgeAuthTokenScope));
            edsCollection.backgroundPersist();

            // Determine if dependencies need to be processed
            if (!_entityFactory.hasFilteredCollection(desc))
            {
                // Dependencies are processed only for a descriptor the entity factory has no
                // filtered collection for yet. This happens before getOrCreateFilteredCollection
                // creates one.
                processDependencies(desc);
            }

            // Create the collection
            FilteredCollection latestEntity = _entityFactory.getOrCreateFilteredCollection(desc);

            // Save the collection, and ensure it is referenced
            latestEntity.persist();
            // The new entity is persisted before the reference points to it, so the persisted
            // reference refers to a saved entity.
            _collection.setLatest(latestEntity);
            _collection.setUpdateCompleted();
            _collection.persist();

            DpsLog.i(DpsLogCategory.PERFORMANCE,       "Update Done: %s", DpsLog.getName(currentCollection));
            DpsLog.i(DpsLogCategory.CONTENT_UPDATE,    "Update Done: %s", DpsLog.getName(currentCollection));
        }
    }

    @Override
    protected void processDependencies(EntityDescriptor newDesc) throws Throwable
    {
        CollectionDescriptor cd = (CollectionDescriptor)newDesc;
        // The last argument is true when no visibility map exists, either because there is no
        // response or because the response has no map.
        _helper.updateDependencies(cd, _collection.getCurrent(), _isTopLevelCollection, cd.contentVisibilityResponse == null || cd.contentVisibilityResponse.contentVisibilityMap == null);

    }

    @Override
    public String getThreadDescription()
    {
        // The thread description is taken from the reference's toString.
        return _collection.toString();
    }
}
