/*
 * Connects DpsGlideUrl models to DpsContentElementFetcher so Glide can load images through the
 * pinned-first fetcher. The nested Factory is what gets registered with Glide. It builds a loader,
 * and the loader builds one fetcher per request.
 */
package br.com.solvanex.android.glide;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

/**
 * ModelLoader implementation for loading images
 */
public class DpsContentElementLoader implements ModelLoader<DpsGlideUrl, InputStream> {

    public DpsContentElementLoader() {
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(DpsGlideUrl contentElementUrl, int width, int height) {
        return new DpsContentElementFetcher(contentElementUrl);
    }

    /**
     * The default factory for {@link DpsContentElementLoader}s.
     */
    public static class Factory implements ModelLoaderFactory<DpsGlideUrl, InputStream> {

        @Override
        public ModelLoader<DpsGlideUrl, InputStream> build(
                Context context, GenericLoaderFactory factories) {
            // The loader holds no state, so building a new one on each call is harmless.
            return new DpsContentElementLoader();
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
