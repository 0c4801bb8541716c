/*
 * Runs ArticlesJsonParser, taken from the application's object graph, over a bundled sample and
 * over a lone JSON object, checking which entries survive and how each one is filled in.
 */
package br.com.solvanex.android.utils;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.model.vo.ArticleDescriptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * articles.json of a preview server: each entry with a url becomes a sideloaded article served from that server.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticlesJsonParserTest {

	private ArticlesJsonParser _parser;

	@Before
	public void setUp() {
		_parser = MainApplication.getApplication().getApplicationGraph().get(ArticlesJsonParser.class);
	}

	@Test
	public void entriesWithUrlBecomePreviewArticles() throws Exception {
		// The sample is read from the classpath under /formats; a missing resource would hand
		// parse a null stream.
		List<ArticleDescriptor> articles = _parser.parse(getClass().getResourceAsStream("/formats/articles.json"));

		assertEquals("the entry without url is skipped", 2, articles.size());
		ArticleDescriptor first = articles.get(0);
		assertEquals("a1", first.name);
		assertTrue(first.isSideloaded && first.isServedFromPhoneGap);
		assertEquals("http://localhost:3000/a1/index.html", first.links.get("contentUrl").href);
		// The second entry is checked by name only; the sideloaded flags are asserted on the first
		// entry alone.
		assertEquals("a name is taken from the page's folder", "a2", articles.get(1).name);
	}

	@Test
	public void nonArrayIsRejected() {
		try {
			// A single object instead of an array must raise IOException; fail is reached only if
			// parse returns normally.
			_parser.parse(new ByteArrayInputStream("{\"name\":\"a1\"}".getBytes()));
			fail("accepted an object");
		} catch (IOException expected) {
			// the preview shows no articles
		}
	}
}
