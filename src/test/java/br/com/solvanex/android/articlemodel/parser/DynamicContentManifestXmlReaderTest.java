/*
 * Checks that DynamicContentManifestXmlReader reads a manifest.xml into a
 * DynamicContentManifestDescriptor. The descriptor names the index file and the overlays file and
 * maps each relative resource href to its length and MD5. The reader is taken from the
 * application's object graph. Input without an index, with another root element, or cut short must
 * raise ArticleReaderException.
 */
package br.com.solvanex.android.articlemodel.parser;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.model.vo.DynamicContentManifestDescriptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * manifest.xml of an article or dynamic banner package: what to download and which file is the index.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicContentManifestXmlReaderTest {

	private DynamicContentManifestXmlReader _reader;

	@Before
	public void setUp() {
		_reader = MainApplication.getApplication().getApplicationGraph().get(DynamicContentManifestXmlReader.class);
	}

	@Test
	public void manifestListsIndexOverlaysAndResourcesByRelativeHref() throws Exception {
		// The fixture is an article package, so the index is an XML file rather than HTML, as the
		// isHtmlIndexType check below confirms.
		DynamicContentManifestDescriptor manifest =
				_reader.readManifestXml(getClass().getResourceAsStream("/formats/manifest.xml"));

		assertEquals("article.xml", manifest.indexHRef);
		assertEquals("overlays.xml", manifest.overlaysHRef);
		assertFalse(manifest.isHtmlIndexType());
		assertNotNull(manifest.dateModified);
		assertEquals(8, manifest.resources.size());
		// Resources are keyed by their href relative to the package, so the lookup uses
		// "pages/p1.pdf" as written in the manifest.
		assertEquals(88123, manifest.resources.get("pages/p1.pdf").length);
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", manifest.resources.get("pages/p1.pdf").md5);
	}

	@Test
	public void manifestWithoutIndexOrOfAnotherKindIsRejected() {
		// Cases: a manifest with resources but no index, a Folio.xml root instead of a manifest,
		// and an index element left unclosed.
		String[] bad = {
				"<manifest formatVersion=\"2.0.0\"><resources/></manifest>",
				"<folio version=\"1.7\"/>",
				"<manifest><index href=\"a.xml\""
		};
		for (String xml : bad) {
			try {
				_reader.readManifestXml(new ByteArrayInputStream(xml.getBytes()));
				fail("accepted " + xml);
			} catch (ArticleReaderException expected) {
				// the download fails instead of parsing a package it cannot show
			}
		}
	}
}
