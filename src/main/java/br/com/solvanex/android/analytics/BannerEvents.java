/*
 * Reports banner clicks and impressions to the analytics tracker. Each event combines a fresh
 * metrics map for the banner, the current collection state taken from CollectionEvents and the
 * injected referral metrics.
 */
package br.com.solvanex.android.analytics;

import br.com.solvanex.android.analytics.metrics.BannerMetrics;
import br.com.solvanex.android.analytics.metrics.ReferralMetrics;
import br.com.solvanex.android.model.joins.CollectionElement;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BannerEvents {
    @Inject AnalyticsTracker _tracker;

    @Inject CollectionEvents _collectionEvents;
    @Inject ReferralMetrics _referralMetrics;

    private BannerMetrics _bannerMetrics;

    @Inject
    public BannerEvents() {
        _bannerMetrics = new BannerMetrics();
    }

    public void trackClick(CollectionElement element, CollectionElement parentElement) {
        BannerMetrics bannerMetrics = new BannerMetrics();
        bannerMetrics.setMetrics(element);
        // The parent is recorded as the referral, with a click gesture, before that map is read
        // below, so this event's referral map already reflects the click.
        _referralMetrics.setMetrics(parentElement, ReferralMetrics.GestureType.CLICK);

        _tracker.trackAction("BannerClick", bannerMetrics.getMapForObject(), _collectionEvents.getStateData(),
                _referralMetrics.getMapForObject());
    }

    /**
     * Unlike trackClick, this leaves the referral metrics untouched, so the impression carries
     * whatever referral was last recorded.
     */
    public void trackImpression(CollectionElement element) {
        BannerMetrics impressionMetrics = new BannerMetrics();
        impressionMetrics.setMetrics(element);

        _tracker.trackAction("BannerImpression", impressionMetrics.getMapForObject(), _collectionEvents.getStateData(),
                _referralMetrics.getMapForObject());
    }
}
