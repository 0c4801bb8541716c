/*
 * Configures Glide for the app. It points the disk cache at a custom directory with a fixed size
 * and registers the model loaders. Plain GlideUrl loads go through DpsOkHttpUrlLoader. DpsGlideUrl
 * loads go through the loader that checks pinned content first.
 */
package br.com.solvanex.android.glide;

import android.content.Context;

import br.com.solvanex.android.MainApplication;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.File;
import java.io.InputStream;

public class DpsGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

        builder.setDecodeFormat(DecodeFormat.DEFAULT);

        // Switch to our own disk cache
        builder.setDiskCache(new DiskCache.Factory() {

            @Override
            public DiskCache build() {
                // Prefers the external cache directory. getExternalCacheDir returns null when
                // external storage is unavailable, and then the internal cache directory is used.
                File location = MainApplication.getAppContext().getExternalCacheDir();
                if (location == null) {
                    location = MainApplication.getAppContext().getCacheDir();
                }
                File diskCacheDir = new File(location, "DpsDiskCache");
                // The result of mkdirs is not checked. An existing directory leaves it returning
                // false, which is expected.
                diskCacheDir.mkdirs();

                // The size argument is 1024 * 1024 * 250 = 262,144,000 bytes, that is 250 MiB.
                return DpsDiskLruCacheWrapper.get(diskCacheDir, 1024 * 1024 * 250);
            }
        });
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // Register our version of OkHttpUrlLoader
        glide.register(GlideUrl.class, InputStream.class, new DpsOkHttpUrlLoader.Factory());

        // Register our own loader for pinned assets
        glide.register(DpsGlideUrl.class, InputStream.class, new DpsContentElementLoader.Factory());
    }
}
