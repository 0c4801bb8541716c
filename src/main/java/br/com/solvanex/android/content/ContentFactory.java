package br.com.solvanex.android.content;

import android.net.Uri;

import br.com.solvanex.android.articlemodel.Asset;
import br.com.solvanex.android.articlemodel.PdfAsset;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.collectionview.DynamicContentContext;
import br.com.solvanex.android.model.Tile;
import br.com.solvanex.android.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Builds the content views of articles: the web view of HTML articles and the tile views of
 * fixed-layout articles.
 */
@Singleton
public class ContentFactory {

	@Inject SignalFactory _signalFactory;
	@Inject RendererFactory _rendererFactory;

	@Inject
	public ContentFactory() {
	}

	/**
	 * The article's pending named anchor is taken here, so the page opens at it.
	 */
	public HtmlAssetView getContentForHtmlUri(CollectionContext collectionContext, DynamicContentContext contentContext, Uri uri,
			boolean isMigrated) {
		final String namedAnchor = contentContext.getDynamicContent().getAndResetNamedAnchor();
		return new HtmlAssetView(collectionContext, contentContext, uri, LoadPriority.ContentType.TILE_FOREGROUND, namedAnchor,
				_signalFactory, isMigrated);
	}

	/**
	 * The view of one tile at scale view pixels per article unit. A PDF page gets a viewport layer
	 * that re-renders the visible part when zoomed, and a tile with a thumbnail shows it until the
	 * page is ready; several layers are stacked in a CrossfadeView.
	 */
	public IContent getContentForTile(CollectionContext collectionContext, Tile tile, float scale) {
		final Asset asset = tile.content;
		IContent background = null;
		if (tile.browseThumbnail != null && !(tile.browseThumbnail instanceof PdfAsset)) {
			background = new AssetView(collectionContext, tile.browseThumbnail, _rendererFactory.rendererForAsset(tile.browseThumbnail),
					LoadPriority.ContentType.TILE_BACKGROUND, scaleFor(tile, tile.browseThumbnail, scale), 1f, _signalFactory);
		}
		IContent primary;
		IContent viewport = null;
		if (asset instanceof PdfAsset) {
			final PdfAsset pdfAsset = (PdfAsset) asset;
			primary = new PdfAssetView(collectionContext, pdfAsset,
					(PdfAssetRenderer) _rendererFactory.rendererForPdfAsset(pdfAsset, false, null),
					LoadPriority.ContentType.TILE_FOREGROUND, scaleFor(tile, asset, scale), 1f, _signalFactory);
			viewport = new PdfAssetView(collectionContext, pdfAsset,
					(PdfAssetRenderer) _rendererFactory.rendererForPdfAsset(pdfAsset, true, null),
					LoadPriority.ContentType.TILE_VIEWPORT, scaleFor(tile, asset, scale), 1f, _signalFactory);
		} else {
			primary = new AssetView(collectionContext, asset, _rendererFactory.rendererForAsset(asset),
					LoadPriority.ContentType.TILE_FOREGROUND, scaleFor(tile, asset, scale), 1f, _signalFactory);
		}
		if (background == null && viewport == null) {
			return primary;
		}
		return new CrossfadeView(collectionContext.getActivity(), LoadPriority.ContentType.TILE_FOREGROUND, background, primary, viewport,
				_signalFactory);
	}

	/**
	 * View pixels per asset unit: the asset is stretched over the tile's bounds.
	 */
	static float scaleFor(Tile tile, Asset asset, float scale) {
		if (asset.size == null || asset.size.width == 0 || tile.bounds == null || tile.bounds.width() == 0) {
			return scale;
		}
		return scale * tile.bounds.width() / asset.size.width;
	}
}
