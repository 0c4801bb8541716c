/*
 * Carries an image request that can be served from pinned storage or the network. The down-sampled
 * URL is the one Glide fetches and caches under. The original URL, the element and its parent
 * collection are extra context that the pinned-asset fetcher reads to find local files.
 */
package br.com.solvanex.android.glide;

import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.model.FilteredCollection;

import com.bumptech.glide.load.model.GlideUrl;

/**
 * Supports loading both remote and pinned assets.
 */
public class DpsGlideUrl extends GlideUrl {

    private final String _originalUrl;
    private final String _downSampledUrl;
    private final ContentElement _contentElement;
    private final FilteredCollection _parentCollection;

    public DpsGlideUrl(ContentElement contentElement, FilteredCollection parentCollection,  String downSampledUrl, String originalUrl) {
        // The down-sampled URL becomes the GlideUrl value, so both getCacheKey and network loads
        // use it.
        super(downSampledUrl);

        _contentElement = contentElement;
        _parentCollection = parentCollection;
        _originalUrl = originalUrl;
        _downSampledUrl = downSampledUrl;
    }

    public ContentElement getContentElement() {
        return _contentElement;
    }

    public FilteredCollection getParentCollection() {
        return _parentCollection;
    }

    /**
     * Builds a temporary GlideUrl from the original URL so its key is computed exactly like
     * Glide's own. Returns null when no original URL was given.
     */
    public String getOriginalCacheKey() {
        String original = null;

        if (_originalUrl != null) {
            GlideUrl url = new GlideUrl(_originalUrl);
            original = url.getCacheKey();
        }

        return original;
    }

    @Override
    public String toStringUrl() {
        // Returns the down-sampled URL even though the original is also stored.
        return _downSampledUrl;
    }
}
