/*
 * Reports start, stop and URL-click events for a single overlay. Every event carries metrics that
 * the constructor builds once from the overlay, its article and the source collection element. The
 * constructor injects the tracker into the object through the application graph before it does
 * anything else, so each track method can rely on the tracker.
 */
package br.com.solvanex.android.analytics;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.analytics.metrics.ArticleMetrics;
import br.com.solvanex.android.analytics.metrics.CollectionMetrics;
import br.com.solvanex.android.analytics.metrics.OverlayMetrics;
import br.com.solvanex.android.articlemodel.Overlay;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.joins.CollectionElement;

import javax.inject.Inject;

public class OverlayTracker {

    @Inject AnalyticsTracker _tracker;

    protected Overlay _overlay;
    protected Article _article;

    /**
     * Created once in the constructor and reused by every event this tracker sends.
     */
    protected OverlayMetrics _overlayMetrics;
    protected ArticleMetrics _articleMetrics;
    protected CollectionMetrics _collectionMetrics;

    public OverlayTracker(Overlay overlay, Article article, CollectionElement sourceCollection) {
        // This must come first: the class has no injectable constructor, so this call is the only
        // place where _tracker gets set.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _overlay = overlay;
        _article = article;

        _overlayMetrics = new OverlayMetrics(_overlay);
        _articleMetrics = new ArticleMetrics(_article);
        _collectionMetrics = new CollectionMetrics(sourceCollection);
    }

    public void trackView() {
        // not currently supported
    }

    public void trackStart(boolean wasAutoStarted) {
        // The two start events differ only in their engagement map. The auto-play constant is used
        // when the overlay started by itself, and the user-initiated constant otherwise.
        if (wasAutoStarted) {
            _tracker.trackAction("OverlayStart", _overlayMetrics.getMapForObject(), _articleMetrics.getMapForObject(),
                    OverlayMetrics.ENGAGEMENT_AUTO_PLAY.getMapForObject(), _collectionMetrics.getMapForObject());
        } else {
            _tracker.trackAction("OverlayStart", _overlayMetrics.getMapForObject(), _articleMetrics.getMapForObject(),
                    OverlayMetrics.ENGAGEMENT_USER_INITIATED.getMapForObject(), _collectionMetrics.getMapForObject());
        }
    }

    public void trackStop() {
        _tracker.trackAction("OverlayStop", _overlayMetrics.getMapForObject(),_articleMetrics.getMapForObject(), 
                _collectionMetrics.getMapForObject());
    }
    
    /**
     * The URL and its destination go to trackURLClick together with the same three context maps
     * that stop events carry.
     */
    public void trackUrlClick(String url, AnalyticsTracker.UrlDestination urlDestination) {
        _tracker.trackURLClick(url, urlDestination, _overlayMetrics.getMapForObject(), _articleMetrics.getMapForObject(), 
                _collectionMetrics.getMapForObject());
    }

}
