package br.com.solvanex.android.content.overlays;

import android.graphics.Rect;
import android.widget.FrameLayout;

import br.com.solvanex.android.analytics.OverlayTracker;
import br.com.solvanex.android.articlemodel.Overlay;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.collectionview.DynamicContentContext;
import br.com.solvanex.android.content.IContent;
import br.com.solvanex.android.content.delegates.IContentLifecycle;
import br.com.solvanex.android.model.Article;

/**
 * Placement and tracking shared by the overlay views.
 */
final class OverlayViewUtils {

	private OverlayViewUtils() {
	}

	/**
	 * Layout params that put overlay at its bounds, scaled by scale view pixels per article unit,
	 * inside a parent whose own bounds are parentBounds (null for the article itself). Bounds of
	 * nested overlays that lie inside the parent's are taken as article coordinates, others as
	 * relative to the parent.
	 */
	static FrameLayout.LayoutParams layoutParamsFor(Overlay overlay, Rect parentBounds, float scale) {
		final Rect bounds = overlay.bounds != null ? new Rect(overlay.bounds) : new Rect();
		if (parentBounds != null && parentBounds.contains(bounds)) {
			bounds.offset(-parentBounds.left, -parentBounds.top);
		}
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Math.round(bounds.width() * scale),
				Math.round(bounds.height() * scale));
		params.leftMargin = Math.round(bounds.left * scale);
		params.topMargin = Math.round(bounds.top * scale);
		return params;
	}

	static OverlayTracker createTracker(Overlay overlay, CollectionContext collectionContext, DynamicContentContext contentContext) {
		final Article article = contentContext.getDynamicContent() instanceof Article ? (Article) contentContext.getDynamicContent() : null;
		return new OverlayTracker(overlay, article, collectionContext.getCollectionElement());
	}

	/**
	 * Moves nested content to state, the way the controllers move top-level content.
	 */
	static void applyState(IContent content, IContentLifecycle.LifecycleState state) {
		if (content == null) {
			return;
		}
		final IContentLifecycle lifecycle = content.getLifecycleDelegate();
		switch (state) {
			case IN_VIEW:
				lifecycle.onInView();
				break;
			case NEAR:
				lifecycle.onNear(0, null);
				break;
			case FAR:
				lifecycle.onFar(0, null);
				break;
			case OUTSIDE:
				lifecycle.onOutside();
				break;
			case EXIT_FAR:
				lifecycle.onExitFar();
				break;
			default:
				break;
		}
	}
}
