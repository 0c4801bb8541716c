/*
 * Bundles one collection element with its dynamic content and its shared resources. The shared
 * resources are indexed by entity id, and the context decides once, at construction, whether
 * WebView caching is allowed.
 */
package br.com.solvanex.android.collectionview;

import android.os.Build;

import br.com.solvanex.android.model.DynamicContent;
import br.com.solvanex.android.model.SharedResource;
import br.com.solvanex.android.model.joins.CollectionElement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicContentContext
{
    private final CollectionElement _collectionElement;
    private final DynamicContent _dynamicContent;
    private final Map<String, SharedResource> _sharedResources;
    private final boolean _enableWebViewCaching;

    public DynamicContentContext(CollectionElement collectionElement,
                                 DynamicContent dynamicContent,
                                 List<SharedResource> sharedResources)
    {
        _collectionElement = collectionElement;
        _dynamicContent = dynamicContent;
        // If two resources share an entity id, the later one in the list replaces the earlier. A
        // null list throws NullPointerException in the loop.
        Map<String, SharedResource> sharedResourceMap = new HashMap<>();
        for (SharedResource sharedResource : sharedResources)
        {
            sharedResourceMap.put(sharedResource.getEntityId(), sharedResource);
        }
        _sharedResources = sharedResourceMap;

        // WebView caching stays off before Lollipop when there are shared resources
        _enableWebViewCaching = _sharedResources == null || _sharedResources.isEmpty() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public CollectionElement getCollectionElement()
    {
        return _collectionElement;
    }

    public DynamicContent getDynamicContent()
    {
        return _dynamicContent;
    }

    /**
     * Returns the internal map itself, so changes made by a caller affect this context.
     */
    public Map<String, SharedResource> getSharedResources()
    {
        return _sharedResources;
    }

    public boolean isWebViewCachingEnabled()
    {
        return _enableWebViewCaching;
    }
}
