package br.com.solvanex.android.content.overlays;

import android.content.Context;

import br.com.solvanex.android.articlemodel.ImageOverlay;
import br.com.solvanex.android.articlemodel.Overlay;
import br.com.solvanex.android.collectionview.DynamicContentContext;
import br.com.solvanex.android.content.CrossfadeView;
import br.com.solvanex.android.content.LoadPriority;
import br.com.solvanex.android.signal.SignalFactory;

/**
 * The renditions of one image overlay stacked: thumbnail first, the image faded in over it, and
 * for PDF images a sharp viewport layer when zoomed.
 */
public class CrossfadeOverlayView extends CrossfadeView implements IOverlayView {

	private final DynamicContentContext _contentContext;
	private final ImageOverlay _overlay;

	/**
	 * @param crossfadeDurationMs duration of the fade-in, or -1 for the default.
	 */
	public CrossfadeOverlayView(Context context, LoadPriority.ContentType contentType, ImageOverlayView lowres, ImageOverlayView primary,
			ImageOverlayView viewport, SignalFactory signalFactory, DynamicContentContext contentContext, ImageOverlay overlay,
			int crossfadeDurationMs) {
		super(context, contentType, lowres, primary, viewport, signalFactory);
		_contentContext = contentContext;
		_overlay = overlay;
		if (crossfadeDurationMs >= 0) {
			setCrossfadeDuration(crossfadeDurationMs);
		}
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
