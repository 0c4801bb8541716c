/*
 * Supplies image bytes to Glide, trying pinned files before the network. loadData chooses a
 * collection, which is the parent collection if there is one and otherwise the element itself when
 * it is a FilteredCollection. It then looks in that collection's root for a file named by the safe
 * key of the down-sampled URL, and after that for one named by the original URL's key. If neither
 * file exists, or no collection applies, it hands off to DpsOkHttpFetcher. cleanup releases
 * whichever source was opened.
 */
package br.com.solvanex.android.glide;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.model.FilteredCollection;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.signature.EmptySignature;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

/**
 * DataFetcher for image files, first checks if we have the pinned asset.
 */
public class DpsContentElementFetcher implements DataFetcher<InputStream> {

    private final DpsGlideUrl _url;
    /**
     * At most one of these two is set by a loadData call. Both are kept so cleanup can release the
     * one that was used.
     */
    private DpsOkHttpFetcher _okHttpFetcher = null;
    private FileInputStream _fileInputStream = null;

    @Inject
    DpsSafeKeyGenerator _safeKeyGenerator;


    public DpsContentElementFetcher(DpsGlideUrl url) {
        _url = url;
        // The safe-key generator is injected here, so it is ready before Glide calls loadData.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public String getId() {
        // This is the cache key of the down-sampled URL, because DpsGlideUrl passes that URL to
        // GlideUrl.
        return _url.getCacheKey();
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        // The key uses an empty signature. The pinned file name therefore depends only on the
        // URL's cache key.
        DpsOriginalKey originalKey = new DpsOriginalKey(_url.getCacheKey(), EmptySignature.obtain());
        String safeKey = _safeKeyGenerator.getSafeKey(originalKey);
        ContentElement contentElement = _url.getContentElement();

        FilteredCollection parentCollection = _url.getParentCollection();
        FilteredCollection collection = null;
        // A parent collection takes priority, so an element that is itself a collection is
        // searched in its own root only when no parent is given.
        if (parentCollection != null) {
            collection = parentCollection;
        }
        else if (contentElement instanceof FilteredCollection){
            collection = (FilteredCollection)contentElement;
        }

        if (collection != null) {
            File assetFile = loadFromPinnedStorage(collection, safeKey);
            // The original URL is tried second, and only when one was supplied. This lets a pinned
            // full-size image serve a down-sampled request.
            if (assetFile == null && _url.getOriginalCacheKey() != null) {
                DpsOriginalKey originalCacheKey = new DpsOriginalKey(_url.getOriginalCacheKey(), EmptySignature.obtain());
                safeKey  = _safeKeyGenerator.getSafeKey(originalCacheKey);
                assetFile = loadFromPinnedStorage(collection, safeKey);
            }

            if (assetFile != null) {
                DpsLog.v(DpsLogCategory.PINNING, "Thumbnail successfully loaded from pinned content");
                // The stream is kept in a field so cleanup can close it after Glide has read it.
                _fileInputStream = new FileInputStream(assetFile);
                return _fileInputStream;
            }
        }
        else {
            // No collection to look in, fetch from network below
            DpsLog.w(DpsLogCategory.PINNING, "No context information for pinned thumbnail load of %s", contentElement.getId());
        }

        // Reached when no pinned file was found or there was no collection to search.
        _okHttpFetcher = new DpsOkHttpFetcher(_url);
        return _okHttpFetcher.loadData(priority);
    }

    @Override
    public void cleanup() {
        if (_fileInputStream != null) {
            try {
                _fileInputStream.close();
            }
            catch (IOException ex) {
                // Ignore close failure...
            }
            // Setting the field to null stops a second cleanup call from closing the stream again.
            _fileInputStream = null;
        }
        if (_okHttpFetcher != null) {
            _okHttpFetcher.cleanup();
            _okHttpFetcher = null;
        }
    }

    @Override
    public void cancel() {
    }

    /**
     * Returns the file under the collection root with the given name, or null if it does not
     * exist.
     */
    private File loadFromPinnedStorage(FilteredCollection collection, String fileName) {

        File result = new File(collection.getRoot(), fileName);
        if (!result.exists()) {
            result = null;
        }

        return result;
    }
}
