/*
 * Stand-in for the native PDF engine (pdfium) behind android.graphics.pdf.PdfRenderer and its Page, which
 * Robolectric's runtime lacks. A Robolectric shadow (registered in robolectric.properties) that hands the work to
 * Apache PDFBox (pure Java): it opens the file, gives the page count and sizes, renders a page through the matrix
 * into the Bitmap and reads the page's link annotations. Only the members pdf.MuPdfLibrary calls.
 */
package stubs.robolectric;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.graphics.pdf.content.PdfPageGotoLinkContent;
import android.graphics.pdf.content.PdfPageLinkContent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
	@RealObject private PdfRenderer _real;
	private PDDocument _document;
	private PDFRenderer _renderer;

	@Implementation
	protected void __constructor__(ParcelFileDescriptor input) throws IOException {
		// Not closed: the stream would close the descriptor, which its owner closes.
		_document = Loader.loadPDF(new FileInputStream(input.getFileDescriptor()).readAllBytes());
		_renderer = new PDFRenderer(_document);
		// As the platform, which draws the page's content without its annotations.
		_renderer.setAnnotationsFilter(annotation -> false);
	}

	@Implementation
	protected int getPageCount() {
		return _document.getNumberOfPages();
	}

	@Implementation
	protected PdfRenderer.Page openPage(int index) {
		return ReflectionHelpers.callConstructor(PdfRenderer.Page.class, ClassParameter.from(PdfRenderer.class, _real),
				ClassParameter.from(int.class, index));
	}

	@Implementation
	protected void close() throws IOException {
		_document.close();
	}

	/** A page in the platform's space: points, origin at the top left of the crop box. */
	@Implements(PdfRenderer.Page.class)
	public static class ShadowPage {
		private ShadowPdfRenderer _owner;
		private int _index;
		private PDRectangle _box;

		@Implementation
		protected void __constructor__(PdfRenderer renderer, int index) {
			_owner = Shadow.extract(renderer);
			_index = index;
			_box = _owner._document.getPage(index).getCropBox();
		}

		@Implementation
		protected int getWidth() {
			return Math.round(_box.getWidth());
		}

		@Implementation
		protected int getHeight() {
			return Math.round(_box.getHeight());
		}

		/** Draws the page, as white paper, through the page-to-bitmap transform over what the bitmap holds. */
		@Implementation
		protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
			final int w = destination.getWidth();
			final int h = destination.getHeight();
			final int[] pixels = new int[w * h];
			destination.getPixels(pixels, 0, w, 0, 0, w, h);
			final BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			image.setRGB(0, 0, w, h, pixels, 0, w);
			final Graphics2D g = image.createGraphics();
			if (destClip != null) {
				g.clipRect(destClip.left, destClip.top, destClip.width(), destClip.height());
			}
			final float[] m = new float[9];
			transform.getValues(m);
			g.transform(new AffineTransform(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y], m[Matrix.MSKEW_X],
					m[Matrix.MSCALE_Y], m[Matrix.MTRANS_X], m[Matrix.MTRANS_Y]));
			g.setBackground(Color.WHITE);
			try {
				_owner._renderer.renderPageToGraphics(_index, g, 1f);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			g.dispose();
			image.getRGB(0, 0, w, h, pixels, 0, w);
			destination.setPixels(pixels, 0, w, 0, 0, w, h);
		}

		@Implementation
		protected List<PdfPageLinkContent> getLinkContents() {
			final List<PdfPageLinkContent> links = new ArrayList<PdfPageLinkContent>();
			readLinks(links, null);
			return links;
		}

		@Implementation
		protected List<PdfPageGotoLinkContent> getGotoLinks() {
			final List<PdfPageGotoLinkContent> links = new ArrayList<PdfPageGotoLinkContent>();
			readLinks(null, links);
			return links;
		}

		@Implementation
		protected void close() {
			// The page holds nothing of its own; the document stays open with the renderer.
		}

		/**
		 * Reads the page's web links and links to pages into the lists given. Failures are unchecked, as the
		 * platform's, which its callers catch.
		 */
		private void readLinks(List<PdfPageLinkContent> web, List<PdfPageGotoLinkContent> gotos) {
			try {
				for (PDAnnotation annotation : _owner._document.getPage(_index).getAnnotations()) {
					if (!(annotation instanceof PDAnnotationLink)) {
						continue;
					}
					final PDAnnotationLink link = (PDAnnotationLink) annotation;
					if (web != null && link.getAction() instanceof PDActionURI) {
						web.add(new PdfPageLinkContent(bounds(link), Uri.parse(((PDActionURI) link.getAction()).getURI())));
					}
					PDDestination destination = link.getAction() instanceof PDActionGoTo
							? ((PDActionGoTo) link.getAction()).getDestination() : link.getDestination();
					if (destination instanceof PDNamedDestination) {
						destination = _owner._document.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) destination);
					}
					final int page = destination instanceof PDPageDestination ? ((PDPageDestination) destination).retrievePageNumber() : -1;
					if (gotos != null && page >= 0) {
						gotos.add(new PdfPageGotoLinkContent(bounds(link), new PdfPageGotoLinkContent.Destination(page, 0, 0, 0)));
					}
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		/** The annotation's rectangle from PDF space (origin bottom left) to the page's. */
		private List<RectF> bounds(PDAnnotationLink link) {
			final PDRectangle r = link.getRectangle();
			return Collections.singletonList(new RectF(r.getLowerLeftX() - _box.getLowerLeftX(), _box.getUpperRightY() - r.getUpperRightY(),
					r.getUpperRightX() - _box.getLowerLeftX(), _box.getUpperRightY() - r.getLowerLeftY()));
		}
	}
}
