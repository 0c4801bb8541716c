/*
 * Checks that ManifestJsonReader parses a manifest.json into a ManifestJsonDescriptor: its format
 * version, a map of resources keyed by href with length and MD5, and the list of shared resources
 * it uses. The reader comes from the application's object graph. Null input, a JSON array root or
 * truncated JSON must raise IOException.
 */
package br.com.solvanex.android.articlemodel.parser;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.model.vo.ManifestJsonDescriptor;
import br.com.solvanex.android.model.vo.Resource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * manifest.json of an article or shared resource: its files and the shared resources it uses.
 */
@RunWith(RobolectricTestRunner.class)
public class ManifestJsonReaderTest {

	private ManifestJsonReader _reader;

	@Before
	public void setUp() {
		_reader = MainApplication.getApplication().getApplicationGraph().get(ManifestJsonReader.class);
	}

	@Test
	public void manifestListsResourcesAndSharedResources() throws Exception {
		ManifestJsonDescriptor manifest = _reader.readManifestJson(getClass().getResourceAsStream("/formats/manifest.json"));

		assertEquals("1.0.0", manifest.formatVersion.toString());
		// Resource keys are the full hrefs as written, including the ";contentVersion=3" segment,
		// so the lookup must match that text exactly.
		Resource font = manifest.resources.get("/publication/pub1/sharedResource/fonts;contentVersion=3/fonts/a.ttf");
		assertEquals(1234, font.length);
		assertEquals("9e107d9d372bb6826bd81d3542a419d6", font.md5);
		assertEquals(1, manifest.sharedResources.size());
		// The shared resource's href has no contentVersion segment, unlike the resource keys
		// above.
		assertEquals("/publication/pub1/sharedResource/fonts/symlink", manifest.sharedResources.get(0).href);
	}

	@Test
	public void missingOrNonObjectManifestIsRejected() {
		// Null stream, an array instead of an object, and an unterminated object.
		String[] bad = { null, "[]", "{\"resources\":[" };
		for (String json : bad) {
			try {
				_reader.readManifestJson(json == null ? null : new ByteArrayInputStream(json.getBytes()));
				fail("accepted " + json);
			} catch (IOException expected) {
				// the download operation fails on it
			}
		}
	}
}
