/*
 * Draws one PDF page, or a region of it, into a ref-counted bitmap off the UI thread. render()
 * reads the page's native size and maps it onto the declared size. It converts the page's links to
 * that space and caches them on the asset once, then narrows the drawn area to the region and, for
 * a scalable renderer, to the visible part of its viewport. One matrix takes page points to bitmap
 * pixels, and the page is drawn into a scratch bitmap that is handed to the bitmap factory and
 * then recycled.
 */
package br.com.solvanex.android.content;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import br.com.solvanex.android.articlemodel.Dimension;
import br.com.solvanex.android.articlemodel.PdfAsset;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.image.BitmapFactory;
import br.com.solvanex.android.image.RefCountedBitmap;
import br.com.solvanex.android.pdf.PdfLibrary;
import br.com.solvanex.android.pdf.PdfManager;
import br.com.solvanex.android.utils.FileUtils;
import br.com.solvanex.android.utils.concurrent.CalledFromWrongThreadException;
import br.com.solvanex.android.utils.concurrent.PrioritizedTaskScheduler;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import com.adobe.mupdf.LinkInfo;
import com.adobe.mupdf.LinkInfoExternal;
import com.adobe.mupdf.LinkInfoInternal;
import com.adobe.mupdf.LinkInfoRemote;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders a PDF page, or a region of it, into a RefCountedPdfBitmap. Page coordinates are the
 * asset's declared size: the page is stretched to it, and the sub-page region, the viewport and
 * the links the asset receives are all in that space.
 */
public class PdfAssetRenderer extends AbstractRenderer {

	private final PdfAsset _asset;
	private final PdfManager _pdfManager;
	private final boolean _scalable;
	private final Rect _subPageRegion;
	private final ThreadUtils _threadUtils;
	private final BitmapFactory _bitmapFactory;
	private final FileUtils _fileUtils;

	public PdfAssetRenderer(PdfAsset asset,
			PrioritizedTaskScheduler<LoadPriority, com.google.common.util.concurrent.ListenableFutureTask<?>> loadScheduler,
			PdfManager pdfManager, boolean scalable, Rect subPageRegion, ThreadUtils threadUtils, BitmapFactory bitmapFactory,
			FileUtils fileUtils) {
		super(loadScheduler);
		_asset = asset;
		_pdfManager = pdfManager;
		_scalable = scalable;
		_threadUtils = threadUtils;
		_bitmapFactory = bitmapFactory;
		_fileUtils = fileUtils;
		// A null region becomes the whole declared page, or an empty rect when the asset has no
		// size, which render() also reads as the whole page.
		_subPageRegion = subPageRegion != null ? new Rect(subPageRegion)
				: (asset.size != null ? new Rect(0, 0, asset.size.width, asset.size.height) : new Rect());
	}

	/**
	 * The region of the page this renderer shows; the whole page when none was given.
	 */
	public Rect getSubPageRegion() {
		return _subPageRegion;
	}

	@Override
	public boolean isScalable() {
		return _scalable;
	}

	@Override
	public RefCountedBitmap render() {
		if (_threadUtils.isMainThread()) {
			throw new CalledFromWrongThreadException("PDF pages must not be rendered on the UI thread");
		}
		final PdfLibrary library = _pdfManager.getPdfLibrary();
		final String path = _fileUtils.normalizeUnicodeInFilePath(_asset.uri.getPath());
		final PointF pageSize = library.getPageSize(path, _asset.pageIndex);
		// Without a positive page size there is nothing to draw, and the scale factors below would
		// divide by zero.
		if (pageSize == null || pageSize.x <= 0 || pageSize.y <= 0) {
			return null;
		}
		// The inherited content size wins over the asset size; with neither usable, the rounded
		// page size is taken, which makes both factors about 1.
		Dimension declared = _contentDeclaredSize != null ? _contentDeclaredSize : _asset.size;
		if (declared == null || declared.width == 0 || declared.height == 0) {
			declared = new Dimension(Math.round(pageSize.x), Math.round(pageSize.y));
		}
		// Example: a 612x792 page declared as 1024x1325 gives factors of about 1.673 on both axes.
		final float toDeclaredX = declared.width / pageSize.x;
		final float toDeclaredY = declared.height / pageSize.y;

		// Converted only while the asset holds no links, so later renders with this asset reuse
		// the stored array.
		if (_asset.hyperLinks == null) {
			_asset.hyperLinks = toDeclared(library.getPageLinks(path, _asset.pageIndex), toDeclaredX, toDeclaredY);
		}

		// What to draw: the region, or for a viewport renderer the visible part of it.
		final Rect region = new Rect(_subPageRegion.isEmpty() ? new Rect(0, 0, declared.width, declared.height) : _subPageRegion);
		final Rect viewport = _viewport;
		// The viewport is relative to the region, so it is shifted into page space before
		// clipping: region (0,500)-(1024,1500) with viewport (0,0)-(800,600) gives visible
		// (0,500)-(800,1100); no overlap means nothing is rendered.
		if (_scalable && viewport != null) {
			final Rect visible = new Rect(viewport);
			visible.offset(region.left, region.top);
			if (!visible.intersect(region)) {
				return null;
			}
			region.set(visible);
		}
		float scale = _targetScale > 0 ? _targetScale : 1f;
		// Keeps the bitmap within what the device can draw.
		final float longest = Math.max(region.width(), region.height()) * scale;
		if (longest > BitmapFactory.MAX_BITMAP_SIZE) {
			// Reduces scale by the overshoot ratio, so the longest side lands exactly at the limit
			// and the aspect ratio is kept.
			scale *= BitmapFactory.MAX_BITMAP_SIZE / longest;
		}
		// Rounding a tiny region can give zero, so each side is at least one pixel.
		final int width = Math.max(1, Math.round(region.width() * scale));
		final int height = Math.max(1, Math.round(region.height() * scale));

		final Matrix matrix = new Matrix();
		// The steps apply in order: page points are stretched to declared units, shifted so the
		// region's top-left becomes the origin, then scaled to pixels, so (x, y) maps to
		// ((x*toDeclaredX - left)*scale, (y*toDeclaredY - top)*scale).
		matrix.postScale(toDeclaredX, toDeclaredY);
		matrix.postTranslate(-region.left, -region.top);
		matrix.postScale(scale, scale);

		final long start = System.currentTimeMillis();
		final Bitmap scratch = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		try {
			if (!library.renderPage(path, _asset.pageIndex, scratch, matrix)) {
				return null;
			}
			DpsLog.v(DpsLogCategory.PERFORMANCE, "Rendered %s %dx%d in %d ms", this, width, height, System.currentTimeMillis() - start);
			return _bitmapFactory.copyAndCreateRefCountedPdfBitmap(scratch);
		} finally {
			// Runs on every path, a failed render included, so only what the bitmap factory
			// returned outlives this call.
			scratch.recycle();
		}
	}

	/**
	 * Scales each link rect into declared space and rebuilds it as the same subtype with its
	 * target; other link types are dropped, and a null array yields an empty one.
	 */
	private static LinkInfo[] toDeclared(LinkInfo[] links, float sx, float sy) {
		final List<LinkInfo> result = new ArrayList<LinkInfo>();
		if (links != null) {
			for (LinkInfo link : links) {
				final RectF r = new RectF(link.rect.left * sx, link.rect.top * sy, link.rect.right * sx, link.rect.bottom * sy);
				if (link instanceof LinkInfoExternal) {
					result.add(new LinkInfoExternal(r.left, r.top, r.right, r.bottom, ((LinkInfoExternal) link).url));
				} else if (link instanceof LinkInfoInternal) {
					result.add(new LinkInfoInternal(r.left, r.top, r.right, r.bottom, ((LinkInfoInternal) link).pageNumber));
				} else if (link instanceof LinkInfoRemote) {
					final LinkInfoRemote remote = (LinkInfoRemote) link;
					result.add(new LinkInfoRemote(r.left, r.top, r.right, r.bottom, remote.fileSpec, remote.pageNumber, remote.newWindow));
				}
			}
		}
		return result.toArray(new LinkInfo[result.size()]);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + ", uri:" + _asset.uri + ", page:" + _asset.pageIndex + ", region:" + _subPageRegion
				+ (_scalable ? ", scalable" : "");
	}
}
