/*
 * Shows a PDF page or sub-page region and makes its hyperlinks tappable. When the first bitmap
 * arrives, the asset's page links are clipped to the sub-page region and shifted into its
 * coordinates. Whenever the scaling factor changes, those rects are scaled into view pixels and
 * stored on the link objects. Taps are matched against the scaled rects and routed to the
 * collection's navigation controller. When the outliner preference is on, blue boxes are drawn
 * over the links on each bitmap before it is posted.
 */
package br.com.solvanex.android.content;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;

import br.com.solvanex.android.articlemodel.PdfAsset;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.collectionview.gesture.HasOnDoubleTapListener;
import br.com.solvanex.android.collectionview.gesture.HasOnGestureListener;
import br.com.solvanex.android.collectionview.gesture.OnGestureListener;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.image.RefCountedBitmap;
import br.com.solvanex.android.image.RefCountedPdfBitmap;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.PreferencesService;

import com.adobe.mupdf.LinkInfo;
import com.adobe.mupdf.LinkInfoExternal;
import com.adobe.mupdf.LinkInfoInternal;
import com.adobe.mupdf.LinkInfoRemote;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Asset view for PdfAssets.
 */
public class PdfAssetView extends AssetView implements HasOnDoubleTapListener, HasOnGestureListener {

	@Inject
	PreferencesService _preferencesService;
	/**
	 * Makes link extraction happen once, on the first bitmap, and not on every bitmap.
	 */
	private boolean _firstPostBitmap = true;
	/**
	 * Null until the first bitmap is posted, or while the asset has no links. It holds copies of
	 * the page links with rects in sub-page-local, unscaled coordinates, and each copy's
	 * scaledRect is rewritten in place on every rescale.
	 */
	private ArrayList<LinkInfo> _hyperLinksInSubPageRegion = null;
	private final PdfAsset _pdfAsset;
	private final RectF _subPageRegion;
	private final boolean _hyperlinkOutlinerEnabled;

	public PdfAssetView(CollectionContext context, PdfAsset asset, PdfAssetRenderer renderer, LoadPriority.ContentType layout,
			float unitDims, float logicalDensity, SignalFactory signalFactory) {
		super(context, asset, renderer, layout, unitDims, logicalDensity,
			signalFactory);
		_pdfAsset = asset;
		// Copied from the renderer so that clipping and offsetting work against a fixed region.
		_subPageRegion = new RectF(renderer.getSubPageRegion());
		// Read once at construction, so changing the preference later has no effect on an existing
		// view; the default is off.
		_hyperlinkOutlinerEnabled = _preferencesService.getBoolean("EnablePdfHyperlinkOutliner", false);
	}

	@Override
	public OnGestureListener getOnGestureListener() {
		return _gestureListener;
	}

	@Override
	public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
		return _gestureListener;
	}

	@Override
	public void setScalingFactor(float scaleAdjuster, float scaleMultiplier,
			Rect initialFocus, boolean postBitmap) {
		super.setScalingFactor(scaleAdjuster, scaleMultiplier, initialFocus,
				postBitmap);
		// Called after the superclass so it scales by the factor as that call left it. Before the
		// first bitmap the link list is null and this does nothing.
		updateHyperLinks();
	}

	@Override
	protected synchronized void postBitmap(RefCountedBitmap argBitmap) {
		if (_firstPostBitmap) {
			_firstPostBitmap = false;
			fetchAndUpdateHyperLinks();
		}

		// The cast assumes PDF bitmaps; any other RefCountedBitmap throws ClassCastException here.
		RefCountedPdfBitmap rcpb = (RefCountedPdfBitmap) argBitmap;
		if (_hyperlinkOutlinerEnabled)
			outlinePdfHyperlink(rcpb);

		super.postBitmap(rcpb);
	}

	private void fetchAndUpdateHyperLinks() {
		if ( _pdfAsset != null && _pdfAsset.hyperLinks != null) {
			// A fresh list replaces any earlier one, and links that do not overlap the sub-page
			// region are dropped.
			_hyperLinksInSubPageRegion = new ArrayList<LinkInfo>();
			LinkInfo[] hyperLinksInPage = _pdfAsset.hyperLinks;
			LinkInfo link = null;
			for (int i = 0; i < hyperLinksInPage.length; i++) {
				link = hyperLinksInPage[i];
				RectF linkRect = new RectF(link.rect);
				// intersect both tests for overlap and shrinks linkRect to the overlap. For
				// example, region (100,200,500,600) and link (50,250,150,300) give
				// (100,250,150,300), and the offset below turns that into (0,50,50,100) in
				// sub-page coordinates.
				if (linkRect.intersect(_subPageRegion)) {
					linkRect.offset(-_subPageRegion.left,
							-_subPageRegion.top);

					_hyperLinksInSubPageRegion.add(copyLinkInfoWithNewRect(link, linkRect));
				}
			}
			// Scales the new list at once with the current factor, so taps work without waiting
			// for a rescale.
			updateHyperLinks();
		}
	}

	/**
	 * Updates scaledRect in each LinkInfo from the current scaling factor.
	 */
	private void updateHyperLinks() {
		if (_hyperLinksInSubPageRegion != null && !_hyperLinksInSubPageRegion.isEmpty()) {
			LinkInfo lInfo = null;
			for (int i = 0; i < _hyperLinksInSubPageRegion.size(); ++i) {
				lInfo = _hyperLinksInSubPageRegion.get(i);
				// With factor 2, the rect (0,50,50,100) becomes (0,100,100,200). The unscaled rect
				// is left as it is, so repeated rescales never compound.
				RectF rect = lInfo.rect;
				RectF scaledRect = new RectF(
						rect.left * _scalingFactor,
						rect.top * _scalingFactor,
						rect.right * _scalingFactor,
						rect.bottom * _scalingFactor);

				lInfo.scaledRect = scaledRect;
			}
		}
	}

	/**
	 * Draws rectangles around hyperlinks.
	 */
	private void outlinePdfHyperlink(RefCountedPdfBitmap rcpb) {
		if (_hyperLinksInSubPageRegion != null && !_hyperLinksInSubPageRegion.isEmpty() && rcpb != null) {
			Bitmap bitmap = rcpb.getBitmap();
   			Canvas canvas = new Canvas(bitmap);
   			LinkInfo l = null;
			for (int i = 0; i < _hyperLinksInSubPageRegion.size(); ++i) {
				l = _hyperLinksInSubPageRegion.get(i);
				// Links that have not been scaled yet are skipped.
				if (l.scaledRect != null) {
	   				Paint p = new Paint();
	   				p.setColor(Color.BLUE);
	   				p.setStrokeWidth(2);
	   				p.setStyle(Paint.Style.STROKE);
	   				canvas.drawRect(l.scaledRect.left, l.scaledRect.top, l.scaledRect.right, l.scaledRect.bottom, p);
				}
			}
		}
	}

	/**
	 * Rebuilds a link of the same concrete kind with the given rect, keeping its target fields,
	 * and leaves the original page link unchanged. Any other kind logs an error and returns null.
	 */
	private LinkInfo copyLinkInfoWithNewRect(LinkInfo argLink, RectF rect) {
		LinkInfo link = null;
		if (argLink instanceof LinkInfoExternal)
			link = new LinkInfoExternal(rect.left, rect.top, rect.right,
					rect.bottom, ((LinkInfoExternal) argLink).url);
		else if (argLink instanceof LinkInfoInternal)
			link = new LinkInfoInternal(rect.left, rect.top, rect.right,
					rect.bottom, ((LinkInfoInternal) argLink).pageNumber);
		else if (argLink instanceof LinkInfoRemote)
			link = new LinkInfoRemote(rect.left, rect.top, rect.right,
					rect.bottom, ((LinkInfoRemote) argLink).fileSpec,
					((LinkInfoRemote) argLink).pageNumber,
					((LinkInfoRemote) argLink).newWindow);
		else
			DpsLog.e(DpsLogCategory.PDF_HYPER_LINK,
					"Invalid LinkInfo");
		return link;
	}

	private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			boolean event_consumed = false;
			if (_hyperLinksInSubPageRegion != null && !_hyperLinksInSubPageRegion.isEmpty()) {
				// Event location wrt current view
				int[] loc = new int[2];
				PdfAssetView.this.getLocationOnScreen(loc);
				PointF evXY = new PointF();
				// Raw coordinates are absolute on the screen. Subtracting the view's screen
				// position puts them in the same view-local pixel space as scaledRect, so raw
				// (300,400) with the view at (100,150) gives (200,250).
				evXY.x = e.getRawX() - loc[0];
				evXY.y = e.getRawY() - loc[1];
				LinkInfo lInfo = null;
				// There is no break after a hit, so every link that contains the point is handled,
				// in list order.
				for (int i = 0; i < _hyperLinksInSubPageRegion.size(); ++i) {
					lInfo = _hyperLinksInSubPageRegion.get(i);
					RectF scaledRect = lInfo.scaledRect;
					if (scaledRect == null)
						continue;
					if (scaledRect.contains(evXY.x, evXY.y)) {
						if (lInfo instanceof LinkInfoExternal) {
							DpsLog.v(DpsLogCategory.PDF_HYPER_LINK, "ExternalHyperlink: %s is tapped.", ((LinkInfoExternal)lInfo).url);
							event_consumed = true;
							Uri uri = Uri.parse(((LinkInfoExternal) lInfo).url);
							_context.getNavigationController().handleUri(null, uri, true);
						}
						else if (lInfo instanceof LinkInfoInternal ) {
							DpsLog.v(DpsLogCategory.PDF_HYPER_LINK, "InternalHyperlink: %d is tapped.", ((LinkInfoInternal)lInfo).pageNumber);
       						event_consumed = true;
							String navtoStub = "navto://relative/current#";
							navtoStub = navtoStub + Integer.toString(((LinkInfoInternal)lInfo).pageNumber);
							Uri uri = Uri.parse(navtoStub);
							_context.getNavigationController().handleNavToUri(uri);
						}
						else if (lInfo instanceof LinkInfoRemote) {
							// Remote links are only logged and leave the event unconsumed.
							DpsLog.v(DpsLogCategory.PDF_HYPER_LINK, "RemoteHyperlink: %s %d is tapped.", ((LinkInfoRemote)lInfo).fileSpec, ((LinkInfoRemote)lInfo).pageNumber);
						}
						else {
							DpsLog.e(DpsLogCategory.PDF_HYPER_LINK, "Unknown Hyperlink is tapped: %s" + lInfo.toString());
						 }
					}
				}
			}
			// False when no link is hit, including before the first bitmap while the list is still
			// null.
			return event_consumed;
		}
	};
}
