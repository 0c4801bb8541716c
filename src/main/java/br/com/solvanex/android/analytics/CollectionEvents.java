/*
 * Tracks collection analytics events (scroll, click, view, open, impression and the download
 * lifecycle) and keeps one long-lived CollectionMetrics that describes the current collection.
 * Scroll, view and open overwrite that shared object, and getStateData passes its map to other
 * trackers such as BannerEvents. Click reads the shared object, while impression and download
 * events build their own metrics objects. The one-shot _ignoreNextView flag holds back the next
 * view event. For search collections, trackOpen takes the search term from SearchEvents.
 */
package br.com.solvanex.android.analytics;

import br.com.solvanex.android.analytics.metrics.CollectionMetrics;
import br.com.solvanex.android.analytics.metrics.NestedMetrics;
import br.com.solvanex.android.analytics.metrics.ReferralMetrics;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.signal.collection.ISignalingPagedChunk;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CollectionEvents {
    @Inject AnalyticsTracker _tracker;

    @Inject ReferralMetrics _referralMetrics;
    @Inject SearchEvents _searchEvents;

    /**
     * One-shot flag. ignoreNextView sets it, and it is cleared by the next trackView, which then
     * reports nothing, or by trackOpen when it opens a different collection.
     */
    private boolean _ignoreNextView = false;
    /**
     * Describes the current collection. Scroll, view and open overwrite it,
     * clearCachedCollectionMetrics clears it, and getStateData exposes it.
     */
    private CollectionMetrics _collectionMetrics;

    @Inject
    public CollectionEvents() {
        _collectionMetrics = new CollectionMetrics();
    }

    // ****** CollectionScroll ******
    public void trackScroll(CollectionElement element) {
        _collectionMetrics.setMetrics(element);
        // Scrolling also records the element as the referral with a scroll gesture, but only the
        // collection map is sent in this event.
        _referralMetrics.setMetrics(element, ReferralMetrics.GestureType.SCROLL);

        _tracker.trackAction("CollectionScroll", _collectionMetrics.getMapForObject());
    }

    // ****** CollectionClick ******
    public void trackClick(CollectionElement element, CollectionElement parentElement) {
        NestedMetrics nestedMetrics = new NestedMetrics();
        nestedMetrics.setMetrics(element);
        // The click reads the shared collection metrics without updating them. The second map
        // therefore describes the collection that was last scrolled, viewed or opened, not the
        // clicked element.
        _referralMetrics.setMetrics(parentElement, ReferralMetrics.GestureType.CLICK);

        _tracker.trackAction("CollectionClick", nestedMetrics.getMapForObject(), _collectionMetrics.getMapForObject(),
            _referralMetrics.getMapForObject());
    }

    public void ignoreNextView(){
        _ignoreNextView = true;
    }

    // ****** CollectionViewed ******
    public void trackView(CollectionElement element, CollectionContext context) {
        // A pending ignore uses up this call: the flag is reset and no event is sent.
        if(_ignoreNextView) {
            _ignoreNextView = false;
        } else if (element == null || element.getCollection() == null || !element.getCollection().isSearch()) {
            _collectionMetrics.setMetrics(element);
            // If the element is the first visible item of the drawer collection, the HOME type
            // replaces whatever type setMetrics set.
            if (isCollectionHome(element, context)) {
                _collectionMetrics.setData("type", CollectionMetrics.CollectionType.HOME);
            }

            _tracker.trackState("CollectionView", _collectionMetrics.getPageName(), _collectionMetrics.getMapForObject(),
                    _referralMetrics.getMapForObject());
        }
    }

    // ****** CollectionOpened ******
    public void trackOpen(CollectionElement element, CollectionContext context) {
        // A search collection only refreshes the shared metrics with the current search term and
        // sends no open event.
        if (element != null && element.getCollection() != null && element.getCollection().isSearch()) {
            _collectionMetrics.setSearchCollectionMetrics(_searchEvents.getSearchTerm());
        } else if (element != null) {
            ContentElement<?> collection = element.getContentElement();
            // Opening the collection whose name the metrics already hold is skipped. For example,
            // opening A and then A again sends one CollectionOpen, while A, then B, then A sends
            // three.
            if (!collection.getName().equals(_collectionMetrics.getCollectionName())) {
                // Switching to a different collection drops any pending ignore and the previous
                // search metrics before the new collection's metrics are set.
                if(_ignoreNextView){
                    _ignoreNextView = false;
                }
                _searchEvents.clearSearchMetrics();
                _collectionMetrics.setMetrics(element);
                // The content element must be a Collection here, or the cast throws. The value
                // that incrementViewCount returns becomes the open count.
                _collectionMetrics.setCollectionOpenCount(((Collection) collection).incrementViewCount());

                if (isCollectionHome(element, context)) {
                    _collectionMetrics.setData("type", CollectionMetrics.CollectionType.HOME);
                }

                _tracker.trackState("CollectionOpen", _collectionMetrics.getPageName(), _collectionMetrics.getMapForObject(),
                        _referralMetrics.getMapForObject());
            }
        }
    }

    /**
     * Returns true when the drawer collection has no leading chunk, or when the first viewable
     * element of that chunk equals the given element. An empty chunk or a null first element gives
     * false. context must be non-null.
     */
    private boolean isCollectionHome(CollectionElement element, CollectionContext context){
        boolean isHome = false;
        Collection topLevelCollection = context.getDrawerCollection();

        if(topLevelCollection.getLeadingChunk() == null){
            isHome = true;
        } else {
            ISignalingPagedChunk leadingPagedChunk = topLevelCollection.getLeadingChunk();
            if(leadingPagedChunk.currentViewableSize() > 0){
                CollectionElement firstElementInTopLevelCollection = leadingPagedChunk.getViewableElement(0);

                if(firstElementInTopLevelCollection != null) {
                    isHome = firstElementInTopLevelCollection.equals(element);
                }
            }
        }

        return isHome;
    }

    // ******* CollectionImpression ******
    public void trackImpression(CollectionElement element) {
        NestedMetrics nestedMetrics = new NestedMetrics();
        nestedMetrics.setMetrics(element);

        // Impressions use fresh metrics objects, so the shared state of the current collection
        // stays as it was.
        CollectionMetrics colMetrics = new CollectionMetrics();
        colMetrics.setMetrics(element);

        _tracker.trackAction("CollectionImpression", nestedMetrics.getMapForObject(), colMetrics.getMapForObject(),
                _referralMetrics.getMapForObject());
    }

    // ****** CollectionDownloadStart ******
    public void trackDownloadStart(Collection collection) {
        // Download events describe the collection as STATIC with a fixed gesture, and they use a
        // local metrics object rather than the shared one.
        CollectionMetrics metrics = new CollectionMetrics();
        metrics.setMetrics(collection, CollectionMetrics.CollectionType.STATIC);
        metrics.setData("gesture", "Save Collection");

        _tracker.trackAction("CollectionDownloadStart", metrics.getMapForObject());
    }

    // ****** CollectionDownloadComplete ******
    public void trackDownloadCompleteByPinning(Collection collection) {
        CollectionMetrics metrics = new CollectionMetrics();
        metrics.setMetrics(collection, CollectionMetrics.CollectionType.STATIC);
        metrics.setData("gesture", "Save Collection");

        _tracker.trackAction("CollectionDownloadComplete", metrics.getMapForObject());
    }

    // ****** CollectionDownloadTerminated ******
    public void trackDownloadTerminatedByUserCancellation(Collection collection) {
        trackDownloadTerminated(collection, "User Canceled");
    }

    public void trackDownloadTerminatedByError(Collection collection) {
        trackDownloadTerminated(collection, "Download Error");
    }

    public void trackDownloadTerminatedByNoStorage(Collection collection) {
        trackDownloadTerminated(collection, "No Storage Available");
    }

    /**
     * Each public terminated variant passes its own reason. That reason is recorded under error,
     * next to the same gesture that start and complete send.
     */
    private void trackDownloadTerminated(Collection collection, String error) {
        CollectionMetrics metrics = new CollectionMetrics();
        metrics.setMetrics(collection, CollectionMetrics.CollectionType.STATIC);
        metrics.setData("error", error);
        metrics.setData("gesture", "Save Collection");

        _tracker.trackAction("CollectionDownloadTerminated", metrics.getMapForObject());
    }

    /**
     * Returns the map of the shared metrics, which BannerEvents attaches to banner events as the
     * collection state.
     */
    public Map<String, Object> getStateData() {
        return _collectionMetrics.getMapForObject();
    }

    public void updateMetrics(Collection collection) {
        _collectionMetrics.setMetrics(collection, CollectionMetrics.CollectionType.STATIC);
    }

    public void updateSearchMetrics(String searchTerm) {
        _collectionMetrics.setSearchCollectionMetrics(searchTerm);
    }

    public void clearCachedCollectionMetrics() {
        _collectionMetrics.clearMetrics();
    }

}
