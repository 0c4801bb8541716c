/*
 * Checks that FolioXmlReader turns a legacy Folio.xml into an ArticleDescriptor flagged as legacy.
 * Of a content stack's assets, only the renditions for the folio's orientation become tiles,
 * placed as the stack's layout says. Overlays refer to the tiles they sit on. A folio without a
 * content stack, or a document of another kind, must raise ArticleReaderException.
 */
package br.com.solvanex.android.articlemodel.parser;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.articlemodel.LayoutType;
import br.com.solvanex.android.articlemodel.PdfAsset;
import br.com.solvanex.android.model.vo.ArticleDescriptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Legacy Folio.xml: a content stack's assets of the article's orientation become tiles, stacked as its layout says.
 */
@RunWith(RobolectricTestRunner.class)
public class FolioXmlReaderTest {

	private static final File ROOT = new File("/data/content/legacy");

	private FolioXmlReader _reader;

	@Before
	public void setUp() {
		_reader = MainApplication.getApplication().getApplicationGraph().get(FolioXmlReader.class);
	}

	@Test
	public void folioGivesVerticalTilesAndOverlays() throws Exception {
		// Same call shape as the article reader without the overlays stream: the Folio.xml carries
		// its overlays itself.
		ArticleDescriptor article = _reader.readArticleFolioXml(getClass().getResourceAsStream("/formats/Folio.xml"), ROOT, false);

		assertTrue(article.isLegacyFolioFormat);
		assertEquals(LayoutType.VERTICAL, article.layoutPolicy);
		// All three renditions are kept as assets even though only some become tiles.
		assertEquals(3, article.assets.size());
		// Only the two landscape renditions are tiles of the landscape folio, one under the other.
		assertEquals(2, article.tiles.size());
		assertTrue(article.tiles.get(1).content instanceof PdfAsset);
		// The vertical layout stacks tiles, so the second one starts at y=768, below the first.
		assertEquals(768, article.tiles.get(1).bounds.top);
		// Asset hrefs resolve against ROOT inside the StackResources folder.
		assertEquals(new File(ROOT, "StackResources/l_p2.pdf").getPath(), article.tiles.get(1).content.uri.getPath());
		assertEquals(1, article.overlays.size());
		// The single overlay points at the tile whose index is 1, the second one.
		assertEquals(1, article.overlays.get(0).tiles.get(0).index);
	}

	/** A folio made for both orientations shows its portrait renditions, whatever its width and height. */
	@Test
	public void folioForBothOrientationsTakesThePortraitRenditions() throws Exception {
		// The fixture is loaded as text and its landscape attribute is rewritten, so this test
		// differs from the first only in the orientation.
		String xml = new String(getClass().getResourceAsStream("/formats/Folio.xml").readAllBytes(), "UTF-8")
				.replace("orientation=\"landscape\"", "orientation=\"both\"");
		ArticleDescriptor article = _reader.readArticleFolioXml(new ByteArrayInputStream(xml.getBytes("UTF-8")), ROOT, false);

		assertEquals(1, article.tiles.size());
		// The single tile is the portrait rendition p_p1.pdf, not one of the l_ files used in
		// landscape.
		assertEquals(new File(ROOT, "StackResources/p_p1.pdf").getPath(), article.tiles.get(0).content.uri.getPath());
	}

	@Test
	public void folioWithoutContentStackOrOfAnotherKindIsRejected() {
		// An empty contentStacks element, and a manifest root instead of folio.
		String[] bad = { "<folio version=\"1.7\"><contentStacks/></folio>", "<manifest/>" };
		for (String xml : bad) {
			try {
				_reader.readArticleFolioXml(new ByteArrayInputStream(xml.getBytes()), ROOT, false);
				fail("accepted " + xml);
			} catch (ArticleReaderException expected) {
				// reported as a broken article
			}
		}
	}
}
