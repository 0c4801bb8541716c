/*
 * Connects Glide's GlideUrl model to DpsOkHttpFetcher. Glide builds the loader through the
 * stateless Factory, and each request gets its own fetcher.
 */
package br.com.solvanex.android.glide;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

/**
 * Loads plain GlideUrls through the app's OkHttp client (Glide 3.7 has no OkHttp integration).
 */
public class DpsOkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            // The factory keeps no state, so teardown has nothing to release.
            return new DpsOkHttpUrlLoader();
        }

        @Override
        public void teardown() {
        }
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
        // Width and height are ignored because the whole image is fetched.
        return new DpsOkHttpFetcher(model);
    }
}
