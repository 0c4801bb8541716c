/*
 * Refreshes a search collection. It applies the collection dependency update first, then rejects
 * results whose reported item total is zero or less. In that case it records an empty-search
 * event, clears cached collection metrics and throws, so nothing is persisted. Otherwise it marks
 * the descriptor as a search and copies the local keyword and self href onto it.
 */
package br.com.solvanex.android.operation.refresh;

import br.com.solvanex.android.ViewerExceptionCode;
import br.com.solvanex.android.analytics.CollectionEvents;
import br.com.solvanex.android.analytics.SearchEvents;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.vo.CollectionDescriptor;
import br.com.solvanex.android.model.vo.EntityDescriptor;
import br.com.solvanex.android.operation.exceptions.ModelObjectException;

public class SearchRefreshOperation extends CollectionRefreshOperation {
    private final Collection _collection;

    private SearchEvents _searchEvents;
    private CollectionEvents _collectionEvents; //for clearing cached collection metrics on empty search results

    public SearchRefreshOperation(Collection collection, SearchEvents searchEvents, CollectionEvents collectionEvents) {
        super(collection);
        _collection = collection;
        _searchEvents = searchEvents;
        _collectionEvents = collectionEvents;
    }

    @Override
    protected void processDependencies(EntityDescriptor newDesc) throws Throwable {
        // Dependencies are updated before the result check, so they are processed even when the
        // search then turns out to be empty.
        super.processDependencies(newDesc);

        CollectionDescriptor cd = (CollectionDescriptor) newDesc;

        // the reported total number of items decides whether the search has results
        if (cd.elements.totalNumberOfItems <= 0) {
            // Throw an empty search collection exception
            _searchEvents.trackEmptySearchViewResults();
            _collectionEvents.clearCachedCollectionMetrics();

            // Thrown from the hook, this stops the inherited refresh before it persists anything.
            throw new ModelObjectException(
                    ViewerExceptionCode.SEARCH_COLLECTION_NO_RESULTS,
                    "Elements list contain zero results",
                    null);
        }

        // Because of this flag and the local search keyword and self href, the stored collection
        // keeps its search identity, and the inherited refresh updates it in place.
        cd.isSearch = true;
        cd.searchKeyword = _collection.getSearchKeyword();
        cd.selfHref = _collection.getSelfHref();
    }
}
