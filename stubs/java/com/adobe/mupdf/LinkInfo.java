/* Stand-in for the com.adobe.mupdf LinkInfo class of the MuPDF Android binding (not available here). */
package com.adobe.mupdf;

import android.graphics.RectF;

/**
 * A link area of a PDF page in page coordinates.
 */
public abstract class LinkInfo {
	public final RectF rect;
	/** The rect in view pixels, set by the view that shows the page. */
	public RectF scaledRect;

	public LinkInfo(float l, float t, float r, float b) {
		rect = new RectF(l, t, r, b);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + rect;
	}
}
