/*
 * Feeds EntityDeliveryServiceParser, fetched from the application's object graph before each test,
 * one sample resource per entity type and compares the descriptors it returns field by field. The
 * publication and collection tests also reach into embedded references and link maps. The elements
 * test checks order and filtering. The last test confirms that truncated or non-object input
 * raises EntityDeliveryServiceParserException instead of returning a descriptor.
 */
package br.com.solvanex.android.utils;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.model.CardTemplate;
import br.com.solvanex.android.model.vo.ArticleDescriptor;
import br.com.solvanex.android.model.vo.CardTemplateDescriptor;
import br.com.solvanex.android.model.vo.CollectionDescriptor;
import br.com.solvanex.android.model.vo.ContentDescriptor;
import br.com.solvanex.android.model.vo.DynamicBannerDescriptor;
import br.com.solvanex.android.model.vo.ElementsDescriptor;
import br.com.solvanex.android.model.vo.LayoutDescriptor;
import br.com.solvanex.android.model.vo.PublicationDescriptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The Entity Delivery Service answers the app reads: publication, collection and its element pages, layout, card
 * template and article, each into the descriptor the model is built from.
 */
@RunWith(RobolectricTestRunner.class)
public class EntityDeliveryServiceParserTest {

	private EntityDeliveryServiceParser _parser;

	@Before
	public void setUp() {
		_parser = MainApplication.getApplication().getApplicationGraph().get(EntityDeliveryServiceParser.class);
	}

	/**
	 * Resolves a file under /formats on the test classpath; getResourceAsStream returns null
	 * rather than throwing when it is absent, so a misnamed sample reaches the parser as a null
	 * stream.
	 */
	static InputStream sample(String name) {
		return EntityDeliveryServiceParserTest.class.getResourceAsStream("/formats/" + name);
	}

	@Test
	public void publicationGivesItsLinksAndTopLevelCollection() throws Exception {
		PublicationDescriptor pub = _parser.parsePublication(sample("eds-publication.json"));

		assertEquals("urn:pub1", pub.entityId);
		assertEquals("/publication/pub1;version=3", pub.selfHref);
		assertEquals("Sample Publication", pub.title);
		assertFalse(pub.isShell);
		assertEquals("/publication/pub1/search?q={query}", pub.links.get("search").href);
		assertEquals("/push/register", pub.links.get("registerDeviceForPushNotifications").href);
		// The embedded view sits in topLevelContent under the key topLevelContent and needs a
		// cast, because the map is not typed as holding CollectionDescriptor.
		CollectionDescriptor home = (CollectionDescriptor) pub.topLevelContent.get("topLevelContent");
		assertEquals("urn:pub1:view:home", home.entityId);
		// The expected href keeps both the version matrix parameter and the deviceSegment query
		// string.
		assertEquals("/publication/pub1/view/home;version=7?deviceSegment=tablet", home.selfHref);
		assertTrue("an embedded view is only a reference", home.isShell);
	}

	@Test
	public void collectionAndItsElementPage() throws Exception {
		CollectionDescriptor col = _parser.parseCollection(sample("eds-collection.json"));
		assertEquals("Home", col.title);
		assertEquals("urn:pub1", col.publicationId);
		// 10:00:00.123+01:00 is 09:00 UTC; the fraction of a second is not kept.
		assertEquals(1454317200000L, col.published.getTime() / 1000 * 1000);
		assertEquals("/publication/pub1/view/home/elements;version=7?page=1", col.links.get("elements").href);

		ElementsDescriptor page = _parser.parseElements(sample("eds-elements.json"));
		// totalNumberOfItems is an Integer, hence the boxed expected value.
		assertEquals(Integer.valueOf(4), page.totalNumberOfItems);
		assertEquals("/publication/pub1/view/home/elements;version=7?page=2", page.links.get("next").href);
		// The element of an unknown type is left out; the rest keep their order and kind.
		List<ContentDescriptor> elements = page.elements;
		assertEquals(4, elements.size());
		assertTrue(elements.get(0) instanceof ArticleDescriptor);
		assertTrue(elements.get(2) instanceof CollectionDescriptor);
		assertTrue(elements.get(3) instanceof DynamicBannerDescriptor);
		// Index 1 is checked only by id and shell flag; its concrete type is not asserted.
		assertEquals("urn:pub1:article:a2", elements.get(1).entityId);
		assertTrue("an element without a title is a shell", elements.get(1).isShell);
		assertFalse(elements.get(0).isShell);
		// The card template link carries the template's name in otherData under entityName.
		assertEquals("ct2", elements.get(3).links.get("cardTemplate").otherData.get("entityName"));
		assertEquals("4", elements.get(3).sortValue);
	}

	@Test
	public void layoutWithItsCardTemplates() throws Exception {
		LayoutDescriptor layout = _parser.parseLayout(sample("eds-layout.json"));

		assertEquals(Integer.valueOf(3), layout.cellsPerLine);
		// The ratio is a float, so it is compared within 0.0001 instead of exactly against 1.333.
		assertEquals(1.333f, layout.cellAspectRatio, 0.0001f);
		assertEquals("20dip", layout.lateralMargin);
		assertEquals("2%", layout.topMargin);
		// Colours come back as ARGB ints; here the alpha byte is FF, fully opaque.
		assertEquals(Integer.valueOf(0xFFEEEEEE), layout.backgroundColor);
		assertEquals(1, layout.islands.size());
		// The layout's card templates arrive inside the cardTemplates link's otherData as an
		// untyped list, and the second entry is the one named ct2.
		List<?> templates = (List<?>) layout.links.get("cardTemplates").otherData.get("cardTemplates");
		assertEquals(2, templates.size());
		assertEquals("ct2", ((CardTemplateDescriptor) templates.get(1)).name);
	}

	@Test
	public void cardTemplateGeometryAndColours() throws Exception {
		CardTemplateDescriptor ct = _parser.parseCardTemplate(sample("eds-cardtemplate.json"));

		assertEquals(CardTemplate.CardBlueprint.IMAGE_ON_TOP, ct.blueprint);
		assertEquals(Integer.valueOf(1), ct.width);
		assertEquals(Integer.valueOf(2), ct.height);
		assertEquals(Integer.valueOf(0xFFFFFFFF), ct.backgroundColor);
		// The alpha byte here is 0x80, so a translucent border colour must keep its alpha through
		// parsing.
		assertEquals(0x80FF0000, ct.borders.get(CardTemplate.Layout.BOTTOM).color);
		assertEquals("2dip", ct.borders.get(CardTemplate.Layout.BOTTOM).stroke);
		// "side" sets all four margins.
		assertEquals("4dip", ct.margins.get(CardTemplate.Layout.RIGHT));
		assertEquals("8dip", ct.padding.get(CardTemplate.Layout.LEFT));
		assertEquals(1.5, ct.image.aspectRatio, 0.0001);
		assertEquals(0xFFDDDDDD, ct.image.backgroundColor);
		assertEquals(CardTemplate.GroupAlignment.TOP, ct.metadataGroup.align);
		assertEquals("{{title}}", ct.metadataGroup.field1.text);
		assertEquals(CardTemplate.TextAlignment.LEFT, ct.metadataGroup.field2.align);
	}

	@Test
	public void articleWithAccessStateAndContentLinks() throws Exception {
		ArticleDescriptor article = _parser.parseArticle(sample("eds-article.json"));

		assertEquals("Protected", article.accessState);
		assertTrue(article.isTrustedContent);
		assertEquals(Arrays.asList("com.example.a3"), article.productIds);
		assertEquals("/publication/pub1/article/a3;version=4/contents/", article.links.get("contentUrl").href);
		// The folio link only has to be present; its href is not checked.
		assertNotNull(article.links.get("folio"));
		// latestVersion lacks the ;version=4 segment that contentUrl carries.
		assertEquals("/publication/pub1/article/a3", article.links.get("latestVersion").href);
	}

	@Test
	public void malformedOrNonObjectJsonIsRejected() {
		// Two bad inputs: a truncated object that cannot be parsed at all, and a well-formed array
		// that parses but is not an object.
		for (String bad : new String[] { "{\"entityType\":\"view\",", "[1,2]" }) {
			try {
				_parser.parseCollection(new ByteArrayInputStream(bad.getBytes()));
				// fail is reached only if parseCollection returns normally for that input.
				fail("accepted " + bad);
			} catch (EntityDeliveryServiceParserException expected) {
				// the refresh operation reports this as a failed refresh
			}
		}
	}
}
