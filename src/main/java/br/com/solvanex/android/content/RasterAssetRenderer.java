/*
 * Produces the bitmap for a raster image asset by decoding the file at the asset's URI path
 * through the shared bitmap factory. When and in what order that work runs is left to the base
 * renderer and the scheduler passed in.
 */
package br.com.solvanex.android.content;

import br.com.solvanex.android.articlemodel.RasterAsset;
import br.com.solvanex.android.image.BitmapFactory;
import br.com.solvanex.android.image.RefCountedBitmap;
import br.com.solvanex.android.utils.concurrent.PrioritizedTaskScheduler;

import com.google.common.util.concurrent.ListenableFutureTask;

/**
 * Renderer for RasterAsset contents of an Article.
 */
public class RasterAssetRenderer extends AbstractRenderer {
    private final RasterAsset _asset;
    private final BitmapFactory _bitmapFactory;
    
    public RasterAssetRenderer(RasterAsset asset, 
            PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> loadScheduler,
            BitmapFactory bitmapFactory) {
        super(loadScheduler);
        this._asset = asset;
        this._bitmapFactory = bitmapFactory;
    }

    @Override
    public RefCountedBitmap render() {
        // Only the URI path is passed on, so the scheme and authority play no part in decoding.
        return _bitmapFactory.decodeFile(_asset.uri.getPath());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ", uri:" + _asset.uri;
    }
}
