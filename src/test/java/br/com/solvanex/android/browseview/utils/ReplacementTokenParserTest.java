/*
 * Checks that ReplacementTokenParser fills the {{token}} placeholders of a card text from an
 * article's metadata. The article is parsed from a delivery service fixture and stored through the
 * EntityFactory from the application's object graph.
 */
package br.com.solvanex.android.browseview.utils;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.factory.EntityFactory;
import br.com.solvanex.android.utils.EntityDeliveryServiceParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dagger.ObjectGraph;

import static org.junit.Assert.assertEquals;

/**
 * The {{token}} texts of a card template filled with the metadata of the card's article.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplacementTokenParserTest {

	@Test
	public void tokensBecomeTheArticlesMetadataAndUnknownOrMissingOnesVanish() throws Exception {
		ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
		Article article = graph.get(EntityFactory.class).getOrCreateArticle(graph.get(EntityDeliveryServiceParser.class)
				.parseArticle(getClass().getResourceAsStream("/formats/eds-article.json")));

		// Token names match regardless of case and surrounding spaces: "{{ Version }}" gives 4. An
		// empty shortAbstract and the unknown token both become empty text, leaving "[]".
		assertEquals("Fixed layout (4) []", ReplacementTokenParser.parseTokenString(
				"{{title}} ({{ Version }}) [{{shortAbstract}}{{nosuchtoken}}]", article, MainApplication.getAppContext()));
		// ImageCardView reads "{{version}}" as a number.
		assertEquals(4, Integer.parseInt(ReplacementTokenParser.parseTokenString("{{version}}", article, null)));
	}
}
