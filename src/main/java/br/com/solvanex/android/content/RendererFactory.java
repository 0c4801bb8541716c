/*
 * Creates renderers for article assets, choosing the renderer class by the asset's runtime type.
 * PDF renderers share one prioritised scheduler and raster renderers share another, and both
 * schedulers run on the one injected background executor. Because the factory is a singleton,
 * these two schedulers are shared by every renderer it creates. The field-injected collaborators
 * are assigned after construction and are used only in the factory methods.
 */
package br.com.solvanex.android.content;

import android.graphics.Rect;

import br.com.solvanex.android.articlemodel.Asset;
import br.com.solvanex.android.articlemodel.PdfAsset;
import br.com.solvanex.android.articlemodel.RasterAsset;
import br.com.solvanex.android.image.BitmapFactory;
import br.com.solvanex.android.pdf.PdfLibrary;
import br.com.solvanex.android.pdf.PdfManager;
import br.com.solvanex.android.utils.FileUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.PrioritizedTaskScheduler;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import com.google.common.util.concurrent.ListenableFutureTask;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A factory for asset renderers.
 */
@Singleton
public class RendererFactory {
    public void logResourceInformation(){
        // Works only after injection, because _pdfManager is a field-injected dependency.
        PdfLibrary pdfLibrary = _pdfManager.getPdfLibrary();
        pdfLibrary.logResourceInformation();
    }
    private final BackgroundExecutor _executor;
    private final PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> _pdfScheduler;
    private final PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> _rasterScheduler;
    
    @Inject
    public RendererFactory(
            BackgroundExecutor executor) {
        _executor = executor;
        // Separate schedulers keep PDF and raster loads in independent priority queues on the same
        // executor.
        _pdfScheduler = new PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>>(_executor, 1);
        _rasterScheduler = new PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>>(_executor, 1);
    }
    
    @Inject PdfManager _pdfManager;
    @Inject BitmapFactory _bitmapFactory;
    @Inject ThreadUtils _threadUtils;
    @Inject FileUtils _fileUtils;
    
    /**
     * Returns a renderer for this asset.
     */
    public AbstractRenderer rendererForAsset(Asset asset) {
        AbstractRenderer result = null;
        
        // PDF assets get a whole-page, non-scalable renderer with no sub-page region, and the
        // asset's declared size is passed on. Raster renderers get no declared size.
        if (asset instanceof PdfAsset) {
            result = new PdfAssetRenderer(
                    (PdfAsset)asset, 
                    _pdfScheduler,
                    _pdfManager, 
                    false, 
                    null, 
                    _threadUtils, 
                    _bitmapFactory,
                    _fileUtils);
            result.setContentDeclaredSize(asset.size);
        } else if (asset instanceof RasterAsset) {
            result = new RasterAssetRenderer((RasterAsset)asset, _rasterScheduler, _bitmapFactory);
        } else {
            // A null asset fails both instanceof tests and then throws NullPointerException here
            // while the message is being built.
            throw new IllegalArgumentException("Invalid asset type: " + asset.getClass().getName());
        }
        
        return result;
    }

    /**
     * Returns a renderer for the sub-page of this PdfAsset. subPageRegion
     * specifies its bounds within the PdfAsset.
     */
    public AbstractRenderer rendererForPdfAsset(PdfAsset asset, boolean scalable, Rect subPageRegion) {
        // Unlike rendererForAsset, this lets the caller choose scalability and a sub-page region,
        // and the renderer shares the same PDF scheduler.
        AbstractRenderer result = new PdfAssetRenderer(
                asset, 
                _pdfScheduler, 
                _pdfManager,
                scalable, 
                subPageRegion,
                _threadUtils,
                _bitmapFactory,
                _fileUtils);
        result.setContentDeclaredSize(asset.size);
        
        return result;
    }
}
