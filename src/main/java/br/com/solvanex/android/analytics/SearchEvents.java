/*
 * Tracks search executions and result views. The current term is held in SearchMetrics, and
 * _cachedSearchTerm holds the term from the previous execution so that refinements can be marked.
 * setSearchTerm stores a term, trackSearchExecution reports it and caches it, and the result-view
 * methods report counts. clearSearchMetrics resets both terms, and CollectionEvents calls it when
 * a different collection is opened.
 */
package br.com.solvanex.android.analytics;

import br.com.solvanex.android.analytics.metrics.CollectionMetrics;
import br.com.solvanex.android.analytics.metrics.ReferralMetrics;
import br.com.solvanex.android.analytics.metrics.SearchMetrics;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.joins.CollectionElement;

import com.google.common.base.Strings;

import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SearchEvents {

    @Inject AnalyticsTracker _tracker;
    @Inject ReferralMetrics _referralMetrics;

    private String _cachedSearchTerm;

    /**
     * The search collection whose results were last reported. It is compared by reference, so the
     * same object is reported only once until resetCachedContentElement is called.
     */
    private CollectionElement _cachedContentElement;
    private SearchMetrics _searchMetrics;


    @Inject
    public SearchEvents() {
        _cachedSearchTerm = null;
        _cachedContentElement = null;
        _searchMetrics = new SearchMetrics();
    }

    // ****** SearchExecution ******
    public void trackSearchExecution(CollectionElement collection) {
        _searchMetrics.resetSearchPosition();
        _searchMetrics.resetSearchResultCount();

        CollectionMetrics collectionMetrics = new CollectionMetrics(collection);

        // When an earlier term exists, the collection metrics carry it. If it differs from the new
        // term, it is also sent as refining: for example, a cached "shoes" with a current "red
        // shoes" gives refining "shoes".
        if (!Strings.isNullOrEmpty(_cachedSearchTerm)) {
            collectionMetrics.setSearchCollectionMetrics(_cachedSearchTerm);
            if (!Objects.equals(_cachedSearchTerm, _searchMetrics.getSearchTerm())) {
                _searchMetrics.setData("refining",_cachedSearchTerm);
            }
        }

        // The current term becomes the cached term for the next execution, and it is also handed
        // to the referral metrics.
        _cachedSearchTerm = _searchMetrics.getSearchTerm();
        _referralMetrics.setSearchTerm(_searchMetrics.getSearchTerm());

        _tracker.trackAction("SearchExecution", _searchMetrics.getMapForObject(), collectionMetrics.getMapForObject());
    }

    // ***** SearchViewedResults ******
    public void trackSearchViewResults(CollectionElement searchCollection, int searchResultCount) {
        // The cast requires the element's content to be a Collection.
        if (((Collection) searchCollection.getContentElement()).isSearch() && _cachedContentElement != searchCollection) {
            // If the term changed since the last execution, refining is sent again and the term is
            // cached, so a later call does not repeat it.
            if (!Objects.equals(_cachedSearchTerm, _searchMetrics.getSearchTerm())) {
                _searchMetrics.setData("refining",_cachedSearchTerm);
                _cachedSearchTerm = _searchMetrics.getSearchTerm();
            }
            _cachedContentElement = searchCollection;
            _searchMetrics.setSearchResultCount(searchResultCount);
            _searchMetrics.resetSearchPosition();

            _tracker.trackState("SearchResultsView", _searchMetrics.getPageName(), _searchMetrics.getMapForObject());
        }
    }

    public void trackEmptySearchViewResults() {
        _searchMetrics.resetSearchPosition();
        _searchMetrics.setSearchResultCount(0);

        _tracker.trackState("SearchResultsView", _searchMetrics.getPageName(), _searchMetrics.getMapForObject());
    }

    public void setSearchTerm(String searchTerm) {
        // Null or empty terms are ignored, so the previous term stays in place.
        if (!Strings.isNullOrEmpty(searchTerm)) {
            _searchMetrics.setSearchTerm(searchTerm);
        }
    }

    public String getSearchTerm() {
        return _searchMetrics.getSearchTerm();
    }

    public void resetCachedContentElement() {
        _cachedContentElement = null;
    }

    public void clearSearchMetrics() {
        _searchMetrics.clearMetrics();
        _cachedSearchTerm = null;
    }

}
