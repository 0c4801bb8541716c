package br.com.solvanex.android.operation.refresh;

import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.vo.CollectionDescriptor;
import br.com.solvanex.android.model.vo.EntityDescriptor;
import br.com.solvanex.android.operation.helpers.CollectionDependencyHelper;

import javax.inject.Inject;

/**
 * This refreshes a Collection based on what the DPS delivers for a Collection entity's self HREF.
 */
public class CollectionRefreshOperation extends EntityRefreshOperation {

    /**
     * The same object as the supertype's entity, kept typed as Collection so the dependency helper
     * receives it without a cast.
     */
    private final Collection _collection;
    @Inject CollectionDependencyHelper _helper;

    /**
     * Create a refresh operation for the delivered Collection metadata.
     */
    public CollectionRefreshOperation(Collection collection) {
        super(collection);
        _collection = collection;
    }

    @Override
    protected void processDependencies(EntityDescriptor newDesc) throws Throwable {
        // Only Collection descriptors are expected here; any other descriptor type throws
        // ClassCastException.
        CollectionDescriptor cd = (CollectionDescriptor) newDesc;
        // The last flag is true when the response has no content visibility map, whether the
        // visibility response itself or only its map is missing.
        _helper.updateDependencies(cd, _collection, false, cd.contentVisibilityResponse == null || cd.contentVisibilityResponse.contentVisibilityMap == null);
    }
}
