package br.com.solvanex.android.analytics;

import br.com.solvanex.android.analytics.metrics.AdMetrics;
import br.com.solvanex.android.analytics.metrics.AppMetrics;
import br.com.solvanex.android.analytics.metrics.ArticleMetrics;
import br.com.solvanex.android.analytics.metrics.ContentMetrics;
import br.com.solvanex.android.analytics.metrics.MeteredMetrics;
import br.com.solvanex.android.analytics.metrics.ReferralMetrics;
import br.com.solvanex.android.analytics.metrics.SearchMetrics;
import br.com.solvanex.android.analytics.metrics.ShareMetrics;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.model.joins.CollectionElement;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Interface to send analytics events using the correct state name and metrics
 * when interacting with an Article.
 */
@Singleton
public class ArticleEvents {
    /**
     * Injected singletons: the referral and collection state read here is shared with every other
     * user of these objects.
     */
    @Inject AnalyticsTracker _tracker;
    @Inject CollectionEvents _collectionEvents;
    @Inject ReferralMetrics _referralMetrics;
    @Inject SearchEvents _searchEvents;
    @Inject SettingsService _settingsService;

    @Inject
    public ArticleEvents(){}

    /**
     * Updates referral metrics and tracks an action "Article Scroll" event.
     *
     * @param collectionElement CollectionElement holding the ContentElement and the rest of data for this content.
     */
    public void trackScroll(CollectionElement collectionElement) {

        // Referral metrics are updated before tracking, so the event sent below carries this
        // gesture's referral data where the referral map is included.
        _referralMetrics.setMetrics(collectionElement, ReferralMetrics.GestureType.SCROLL);

        trackArticleEvent("ArticleScroll", collectionElement, false);
    }

    /**
     * Updates referral metrics and tracks an action "Article Click" event.
     *
     * @param collectionElement CollectionElement holding the ContentElement and the rest of data for this content.
     * @param parentCollectionElement CollectionElement holding the ContentElement that is parent to the Article (e.g.: Collection where the Article is coming from).
     */
    public void trackClick(CollectionElement collectionElement, CollectionElement parentCollectionElement) {

        // The referral comes from the parent collection, not from the clicked article.
        _referralMetrics.setMetrics(parentCollectionElement, ReferralMetrics.GestureType.CLICK);

        trackArticleEvent("ArticleClick", collectionElement, false);
    }

    /**
     * Tracks a state "Article View" event.
     *
     * @param collectionElement CollectionElement holding the ContentElement and the rest of data for this content.
     */
    public void trackView(CollectionElement collectionElement){
        // The only article event tracked as a state, which also carries a page name.
        trackArticleEvent("ArticleView", collectionElement, true);
    }

    /**
     * Tracks an action "Article Preview" event.
     *
     * @param contentElement ContentElement to track.
     * @param dwellTime Time the user was presented with the preview.
     */
    public void trackPreview(ContentElement contentElement, double dwellTime){

        // instanceof is also false for null, so null elements fall through to the log below.
        if (contentElement instanceof Article) {

            final Map<String, Object> metrics;

            ContentMetrics contentMetrics = new ContentMetrics();
            contentMetrics.setMetrics(contentElement);

            MeteredMetrics meteredMetrics = new MeteredMetrics();
            meteredMetrics.setDwellTime(dwellTime);

            if (contentElement.isAd()) {

                AdMetrics adMetrics = new AdMetrics();
                adMetrics.setMetrics((contentElement));

                // combineMetrics lets later maps win on duplicate keys, so metered metrics
                // override referral, collection state and content values.
                metrics = _tracker.combineMetrics(
                        adMetrics.getMapForObject(),
                        contentMetrics.getMapForObject(),
                        _collectionEvents.getStateData(),
                        _referralMetrics.getMapForObject(),
                        meteredMetrics.getMapForObject()
                );

            } else {

                ArticleMetrics articleMetrics = new ArticleMetrics();
                articleMetrics.setMetrics(contentElement);

                metrics = _tracker.combineMetrics(
                        articleMetrics.getMapForObject(),
                        contentMetrics.getMapForObject(),
                        _collectionEvents.getStateData(),
                        _referralMetrics.getMapForObject(),
                        meteredMetrics.getMapForObject()
                );
            }

            _tracker.trackAction("ArticlePreview", metrics);

        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Null or wrong content element for tracking article events");
        }
    }

    /**
     * Tracks an action "Social Share" event.
     *
     * @param collectionElement CollectionElement holding the ContentElement and the rest of data for this content.
     * @param destinationName Target of the social share action.
     */
    public void trackSocialShare(CollectionElement collectionElement, String destinationName) {

        ContentElement contentElement = null;

        if (collectionElement != null) {
            contentElement = collectionElement.getContentElement();
        }

        // Non-article or null elements are dropped without logging, unlike the other article
        // events.
        if (contentElement instanceof Article) {

            final ShareMetrics shareMetrics = new ShareMetrics();
            shareMetrics.setMetrics(destinationName);

            final ArticleMetrics articleMetrics = new ArticleMetrics();
            articleMetrics.setMetrics(contentElement);

            final AppMetrics appMetrics = new AppMetrics(_settingsService.getProjectId());

            _tracker.trackAction("SocialShare",
                shareMetrics.getMapForObject(),
                articleMetrics.getMapForObject(),
                _referralMetrics.getMapForObject(),
                appMetrics.getMapForObject()
            );
        }
    }

    /**
     * Tracks an action "Article Impression" event.
     *
     * @param collectionElement CollectionElement holding the ContentElement and the rest of data for this content.
     */
    public void trackImpression(CollectionElement collectionElement) {
        trackArticleEvent("ArticleImpression", collectionElement, false);
    }

    /**
     * Collects the dps metrics related to an Article and tracks them.
     *
     * @param eventName Name of the event being tracked.
     * @param collectionElement CollectionElement holding the ContentElement and the rest of data for this content.
     * @param isState Indicates whether the action should be tracked as a State or an Action.
     */
    private void trackArticleEvent(String eventName, CollectionElement collectionElement, boolean isState) {

        ContentMetrics contentMetrics = new ContentMetrics();
        contentMetrics.setMetrics(collectionElement);

        SearchMetrics searchMetrics = new SearchMetrics();
        searchMetrics.setData("term", _searchEvents.getSearchTerm());
        if (collectionElement != null) {
            // Position is 1-based: index 0 becomes search position 1.
            searchMetrics.setSearchPosition(collectionElement.getIndex() + 1);
        }

        ContentElement contentElement = null;

        if (collectionElement != null) {
            contentElement = collectionElement.getContentElement();
        }

        // Inside this branch collectionElement is non-null, because a null element leaves
        // contentElement null.
        if ((contentElement instanceof Article)) {

            final Map<String, Object> metrics;
            String pageName;

            if (contentElement.isAd()) {

                AdMetrics adMetrics = new AdMetrics();
                adMetrics.setMetrics(contentElement);

                pageName = adMetrics.getPageName();

                // Search collections reset the cached content element and refresh the search metrics.
                if (collectionElement.getCollection().isSearch()) {

                    // Search state is refreshed before combineMetrics, so getStateData() below
                    // already reflects the current search term.
                    _searchEvents.resetCachedContentElement();
                    _collectionEvents.updateSearchMetrics(searchMetrics.getSearchTerm());

                    metrics = _tracker.combineMetrics(
                          adMetrics.getMapForObject(),
                          contentMetrics.getMapForObject(),
                          _collectionEvents.getStateData(),
                          _referralMetrics.getMapForObject(),
                          searchMetrics.getMapForObject()
                  );

                } else {

                    metrics = _tracker.combineMetrics(
                          adMetrics.getMapForObject(),
                          contentMetrics.getMapForObject(),
                          _collectionEvents.getStateData(),
                          _referralMetrics.getMapForObject()
                  );
                }

            } else {

                ArticleMetrics articleMetrics = new ArticleMetrics();
                articleMetrics.setMetrics(contentElement);

                pageName = articleMetrics.getPageName();

                // Search collections reset the cached content element and refresh the search metrics.
                if (collectionElement.getCollection().isSearch()) {

                    _searchEvents.resetCachedContentElement();
                    _collectionEvents.updateSearchMetrics(searchMetrics.getSearchTerm());

                    metrics = _tracker.combineMetrics(
                            articleMetrics.getMapForObject(),
                            contentMetrics.getMapForObject(),
                            _collectionEvents.getStateData(),
                            _referralMetrics.getMapForObject(),
                            searchMetrics.getMapForObject()
                    );

                } else {

                    // Plain article events in non-search collections carry no referral or search
                    // metrics. Ads and search collections include referral data.
                    metrics = _tracker.combineMetrics(
                            articleMetrics.getMapForObject(),
                            contentMetrics.getMapForObject(),
                            _collectionEvents.getStateData()
                    );
                }
            }

            // The state path also stamps "dps.state" and "dps.event" with the event name.
            if (isState) {
                _tracker.trackState(eventName, pageName, metrics);
            } else {
                _tracker.trackAction(eventName, metrics);
            }
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Null or wrong content element for tracking article events");
        }
    }
}
