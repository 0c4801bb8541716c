package br.com.solvanex.android.content.overlays;

import br.com.solvanex.android.articlemodel.Asset;
import br.com.solvanex.android.articlemodel.ImageOverlay;
import br.com.solvanex.android.articlemodel.Overlay;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.collectionview.DynamicContentContext;
import br.com.solvanex.android.content.AbstractRenderer;
import br.com.solvanex.android.content.AssetView;
import br.com.solvanex.android.content.LoadPriority;
import br.com.solvanex.android.signal.SignalFactory;

/**
 * One rendition (thumbnail, image or PDF viewport) of an image overlay, stretched over the
 * overlay's bounds.
 */
public class ImageOverlayView extends AssetView implements IOverlayView {

	private final ImageOverlay _overlay;
	private final DynamicContentContext _contentContext;

	/**
	 * @param contentAspectRatio view pixels per article unit.
	 * @param isRaster false for PDF renditions; raster images decode at their own size whatever
	 *            the scale, PDF renditions are rendered at the scale.
	 */
	public ImageOverlayView(CollectionContext collectionContext, DynamicContentContext contentContext, ImageOverlay overlay, Asset asset,
			AbstractRenderer renderer, LoadPriority.ContentType contentType, float contentAspectRatio, SignalFactory signalFactory,
			boolean isRaster) {
		super(collectionContext, asset, renderer, contentType, unitScale(overlay, asset, contentAspectRatio), 1f, signalFactory);
		_overlay = overlay;
		_contentContext = contentContext;
		if (overlay.contentDescriptionForAutomation != null) {
			setContentDescription(overlay.contentDescriptionForAutomation);
		}
	}

	/**
	 * View pixels per asset unit when the asset fills the overlay's bounds.
	 */
	private static float unitScale(ImageOverlay overlay, Asset asset, float contentAspectRatio) {
		if (overlay.bounds == null || asset.size == null || asset.size.width == 0) {
			return contentAspectRatio;
		}
		return contentAspectRatio * overlay.bounds.width() / asset.size.width;
	}

	@Override
	public Overlay getData() {
		return _overlay;
	}

	@Override
	public DynamicContentContext getContentContext() {
		return _contentContext;
	}
}
