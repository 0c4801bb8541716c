/*
 * Implements PdfLibrary on the platform's PdfRenderer. Open renderers are kept per normalised path
 * in an access-ordered map, and the least recently used one is closed once more than four are
 * open. Each public method is synchronized and goes through openPage, which opens or reuses the
 * document, checks the page index and opens the page. The caller uses the page and closes it in a
 * finally block, because a PdfRenderer allows only one open page at a time.
 */
package br.com.solvanex.android.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.graphics.pdf.content.PdfPageGotoLinkContent;
import android.graphics.pdf.content.PdfPageLinkContent;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.utils.FileUtils;

import com.adobe.mupdf.LinkInfo;
import com.adobe.mupdf.LinkInfoExternal;
import com.adobe.mupdf.LinkInfoInternal;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * PdfLibrary on the platform's PdfRenderer. One renderer stays open per file (a renderer opens
 * one page at a time), the least recently used ones are closed beyond MAX_OPEN_DOCUMENTS.
 */
public class MuPdfLibrary implements PdfLibrary {

	/**
	 * Statically injected: the paths of article files carry unicode that must be normalised
	 * before the file is opened.
	 */
	@Inject static FileUtils _fileUtils;

	/**
	 * When a fifth document is opened, the least recently used one is closed.
	 */
	private static final int MAX_OPEN_DOCUMENTS = 4;

	/**
	 * Access order is true, so get moves an entry to the end and the first entry is always the
	 * least recently used.
	 */
	private final Map<String, OpenDocument> _documents = new LinkedHashMap<String, OpenDocument>(8, 0.75f, true);

	private static final class OpenDocument {
		final ParcelFileDescriptor descriptor;
		final PdfRenderer renderer;

		OpenDocument(ParcelFileDescriptor descriptor, PdfRenderer renderer) {
			this.descriptor = descriptor;
			this.renderer = renderer;
		}

		/**
		 * Failures are logged rather than thrown, so eviction and closeDocument carry on.
		 */
		void close() {
			try {
				renderer.close();
				descriptor.close();
			} catch (IOException | RuntimeException e) {
				DpsLog.w(DpsLogCategory.CONTENT_PROCESSING, e, "Closing pdf failed");
			}
		}
	}

	@Override
	public synchronized PointF getPageSize(String path, int pageIndex) {
		final PdfRenderer.Page page = openPage(path, pageIndex);
		if (page == null) {
			return null;
		}
		try {
			return new PointF(page.getWidth(), page.getHeight());
		} finally {
			// Closing here matters: the next openPage on the same renderer would throw while this
			// page is still open.
			page.close();
		}
	}

	@Override
	public synchronized boolean renderPage(String path, int pageIndex, Bitmap target, Matrix pageToBitmap) {
		final PdfRenderer.Page page = openPage(path, pageIndex);
		if (page == null) {
			return false;
		}
		try {
			// The renderer draws over what is there and PDF pages have no background of their own.
			target.eraseColor(Color.WHITE);
			// A null clip draws into the whole bitmap, with pageToBitmap choosing which region of
			// the page appears and at what scale.
			page.render(target, null, pageToBitmap, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
			return true;
		} catch (RuntimeException e) {
			DpsLog.e(DpsLogCategory.CONTENT_PROCESSING, e, "Rendering page %d of %s failed", pageIndex, path);
			return false;
		} finally {
			page.close();
		}
	}

	@Override
	public synchronized LinkInfo[] getPageLinks(String path, int pageIndex) {
		// The platform reads links only from API 35 on; earlier pages show without links.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			return new LinkInfo[0];
		}
		final PdfRenderer.Page page = openPage(path, pageIndex);
		if (page == null) {
			return new LinkInfo[0];
		}
		final List<LinkInfo> links = new ArrayList<LinkInfo>();
		try {
			// Each link can cover several rects, for example one per wrapped line, and each rect
			// becomes its own LinkInfo.
			for (PdfPageLinkContent link : page.getLinkContents()) {
				for (RectF r : link.getBounds()) {
					links.add(new LinkInfoExternal(r.left, r.top, r.right, r.bottom, String.valueOf(link.getUri())));
				}
			}
			for (PdfPageGotoLinkContent link : page.getGotoLinks()) {
				// Page numbers are zero-based, as the page indexes of the article.
				final int target = link.getDestination().getPageNumber();
				for (RectF r : link.getBounds()) {
					links.add(new LinkInfoInternal(r.left, r.top, r.right, r.bottom, target));
				}
			}
		} catch (RuntimeException e) {
			// Links gathered before the failure are still returned.
			DpsLog.w(DpsLogCategory.PDF_HYPER_LINK, e, "Reading links of page %d of %s failed", pageIndex, path);
		} finally {
			page.close();
		}
		return links.toArray(new LinkInfo[links.size()]);
	}

	@Override
	public synchronized void closeDocument(String path) {
		// The path is normalised the same way openDocument does, so callers can pass the path as
		// they have it.
		final OpenDocument document = _documents.remove(normalize(path));
		if (document != null) {
			document.close();
		}
	}

	@Override
	public synchronized void logResourceInformation() {
		DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "PDF library: %d open document(s) %s", _documents.size(), _documents.keySet());
	}

	private String normalize(String path) {
		// Falls back to the raw path when the static injection has not happened.
		return _fileUtils != null ? _fileUtils.normalizeUnicodeInFilePath(path) : path;
	}

	private PdfRenderer.Page openPage(String path, int pageIndex) {
		final OpenDocument document = openDocument(path);
		if (document == null) {
			return null;
		}
		try {
			// Checked first because PdfRenderer.openPage throws for an index outside the document.
			// Here the case is logged and null is returned.
			if (pageIndex < 0 || pageIndex >= document.renderer.getPageCount()) {
				DpsLog.e(DpsLogCategory.CONTENT_PROCESSING, "Page %d out of range in %s", pageIndex, path);
				return null;
			}
			return document.renderer.openPage(pageIndex);
		} catch (RuntimeException e) {
			DpsLog.e(DpsLogCategory.CONTENT_PROCESSING, e, "Opening page %d of %s failed", pageIndex, path);
			return null;
		}
	}

	private OpenDocument openDocument(String path) {
		final String key = normalize(path);
		OpenDocument document = _documents.get(key);
		if (document == null) {
			ParcelFileDescriptor descriptor = null;
			try {
				descriptor = ParcelFileDescriptor.open(new File(key), ParcelFileDescriptor.MODE_READ_ONLY);
				document = new OpenDocument(descriptor, new PdfRenderer(descriptor));
			} catch (IOException | RuntimeException | LinkageError e) {
				// LinkageError: a platform build without the native PDF engine.
				DpsLog.e(DpsLogCategory.CONTENT_PROCESSING, e, "Opening pdf %s failed", key);
				// If the renderer cannot be built, the descriptor is not cached anywhere, so it is
				// closed here.
				if (descriptor != null) {
					try {
						descriptor.close();
					} catch (IOException | RuntimeException ignored) {
						// nothing more to free
					}
				}
				return null;
			}
			_documents.put(key, document);
			if (_documents.size() > MAX_OPEN_DOCUMENTS) {
				// The entry just added sits at the end, so another document is evicted. Opening A
				// to E in order closes A, unless A was read again after B.
				final Map.Entry<String, OpenDocument> eldest = _documents.entrySet().iterator().next();
				_documents.remove(eldest.getKey());
				eldest.getValue().close();
			}
		}
		return document;
	}
}
