/*
 * Checks that ArticleXmlReader turns an article.xml stream, plus an optional overlays.xml stream,
 * into an ArticleDescriptor: a layout, tiles with their assets, and overlays attached to the tiles
 * they lie on. Each test takes the reader from the application's object graph in setUp. Every call
 * passes null as the first argument, the fixed ROOT folder and false. Relative asset hrefs are
 * expected back as paths under ROOT. A missing, mis-rooted or truncated article document must end
 * in ArticleReaderException, not in a partly filled descriptor.
 */
package br.com.solvanex.android.articlemodel.parser;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.articlemodel.ButtonOverlay;
import br.com.solvanex.android.articlemodel.Dimension;
import br.com.solvanex.android.articlemodel.HyperlinkOverlay;
import br.com.solvanex.android.articlemodel.LayoutType;
import br.com.solvanex.android.articlemodel.MultiStateOverlay;
import br.com.solvanex.android.articlemodel.OnEventOverlayBinding;
import br.com.solvanex.android.articlemodel.OpenLinkAction;
import br.com.solvanex.android.articlemodel.Overlay;
import br.com.solvanex.android.articlemodel.OverlayActionGroup;
import br.com.solvanex.android.articlemodel.PdfAsset;
import br.com.solvanex.android.articlemodel.RasterAsset;
import br.com.solvanex.android.articlemodel.VideoOverlay;
import br.com.solvanex.android.model.vo.ArticleDescriptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * article.xml + overlays.xml of a fixed-layout article: tiles with their assets, and overlays placed on the tiles.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleXmlReaderTest {

	/**
	 * Only a base for expected asset paths: the assertions compare resolved URIs with new
	 * File(ROOT, href), and the XML comes from classpath resources or strings.
	 */
	private static final File ROOT = new File("/data/content/a3");

	private ArticleXmlReader _reader;

	@Before
	public void setUp() {
		// Taken from the application's object graph rather than constructed, so the reader is
		// wired as the app wires it.
		_reader = MainApplication.getApplication().getApplicationGraph().get(ArticleXmlReader.class);
	}

	@Test
	public void articleTilesAndOverlays() throws Exception {
		// The overlays document goes in as a separate stream; the other tests pass null there,
		// which the reader accepts when there are no overlays.
		ArticleDescriptor article = _reader.readArticleXml(null, getClass().getResourceAsStream("/formats/article.xml"),
				getClass().getResourceAsStream("/formats/overlays.xml"), ROOT, false);

		assertEquals(LayoutType.HORIZONTAL, article.layoutPolicy);
		assertEquals(new Dimension(1024, 768), article.dimensions);
		assertEquals(2, article.tiles.size());
		assertTrue(article.tiles.get(0).content instanceof PdfAsset);
		assertTrue(article.tiles.get(1).content instanceof RasterAsset);
		// The href "pages/p1.pdf" resolves against ROOT, so the expected path is ROOT followed by
		// that relative path, compared as strings.
		assertEquals(new File(ROOT, "pages/p1.pdf").getPath(), article.tiles.get(0).content.uri.getPath());
		// With the horizontal layout the second tile sits to the right of the first: its left edge
		// is 1024, the width of tile 0.
		assertEquals(1024, article.tiles.get(1).bounds.left);

		// Indexing by id keeps the checks below independent of the order the reader emits overlays
		// in; a repeated id would keep only the last one.
		Map<String, Overlay> byId = new HashMap<>();
		for (Overlay overlay : article.overlays) {
			byId.put(overlay.id, overlay);
		}
		// The overlay of an unknown type is skipped.
		assertEquals(10, article.overlays.size());
		// The cast both fetches v1 and checks that the reader built a VideoOverlay for it; a wrong
		// type fails with ClassCastException.
		VideoOverlay video = (VideoOverlay) byId.get("v1");
		// The same overlay object must appear both in the article's list and in the list of tile
		// 1, whose bounds contain it.
		assertTrue("placed on the tile it lies in", article.tiles.get(1).overlays.contains(video));
		assertEquals(new File(ROOT, "media/v.mp4").getPath(), video.uri.getPath());
		// An overlay crossing the border between the two tiles keeps a reference to each of them.
		assertEquals(2, byId.get("w1").tiles.size());
		HyperlinkOverlay link = (HyperlinkOverlay) byId.get("l1");
		assertEquals("https://example.com", link.uri.toString());
		assertTrue(link.openInApplication);

		OnEventOverlayBinding click = ((ButtonOverlay) byId.get("b1")).bindings.get(0);
		assertEquals(OnEventOverlayBinding.Type.CLICK, click.type);
		OverlayActionGroup group = (OverlayActionGroup) click.action;
		assertEquals(3, group.actions.size());
		// The third action of the click group opens a link with the navto scheme, an in-app
		// navigation URI rather than a web address.
		assertEquals("navto", ((OpenLinkAction) group.actions.get(2)).uri.getScheme());
		assertEquals(2, ((MultiStateOverlay) byId.get("m1")).states.size());
	}

	/** Without a type, an asset is known by its file's extension, not by words in its folders. */
	@Test
	public void untypedAssetIsKnownByItsFileExtension() throws Exception {
		String xml = "<article layoutPolicy=\"horizontal\" width=\"1024\" height=\"768\">"
				+ "<tile index=\"0\" x=\"0\" y=\"0\" width=\"1024\" height=\"768\"><content href=\"pdfs/cover.png\" width=\"1024\" height=\"768\"/></tile>"
				+ "<tile index=\"1\" x=\"1024\" y=\"0\" width=\"1024\" height=\"768\"><content href=\"images/p2.pdf\" width=\"1024\" height=\"768\"/></tile></article>";
		// No overlays stream here, so the descriptor is built from the article alone.
		ArticleDescriptor article = _reader.readArticleXml(null, new ByteArrayInputStream(xml.getBytes()), null, ROOT, false);

		assertTrue(article.tiles.get(0).content instanceof RasterAsset);
		assertTrue(article.tiles.get(1).content instanceof PdfAsset);
	}

	@Test
	public void missingWrongOrBrokenArticleXmlIsRejected() {
		// The three cases are no stream at all, a well-formed document whose root is not article,
		// and XML cut off in the middle of a tag.
		String[] bad = { null, "<overlays/>", "<article width=\"1024\"><tile" };
		for (String xml : bad) {
			try {
				// A null entry is passed as a null stream, not as an empty one.
				_reader.readArticleXml(null, xml == null ? null : new ByteArrayInputStream(xml.getBytes()), null, ROOT, false);
				fail("accepted " + xml);
			} catch (ArticleReaderException expected) {
				// the article is shown as failed instead of as empty pages
			}
		}
	}
}
