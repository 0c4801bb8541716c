package br.com.solvanex.android.pdf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;

import com.adobe.mupdf.LinkInfo;

/**
 * Access to PDF files. Sizes, matrices and link rects are in PDF points of the page. Not
 * thread-safe: callers serialise their calls (the renderers share one single-thread scheduler).
 */
public interface PdfLibrary {

	/**
	 * @return the size of the page in points, or null when the file or page cannot be opened.
	 */
	PointF getPageSize(String path, int pageIndex);

	/**
	 * Renders the page into target (ARGB_8888, first filled white) through pageToBitmap, which
	 * maps page points to bitmap pixels, so any region at any scale can be drawn.
	 *
	 * @return false when the page could not be rendered.
	 */
	boolean renderPage(String path, int pageIndex, Bitmap target, Matrix pageToBitmap);

	/**
	 * @return the links of the page, empty when the platform cannot read them.
	 */
	LinkInfo[] getPageLinks(String path, int pageIndex);

	/**
	 * Closes the file if it is open.
	 */
	void closeDocument(String path);

	/**
	 * Logs the open documents.
	 */
	void logResourceInformation();
}
