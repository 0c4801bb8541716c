package br.com.solvanex.android.browseview.utils;

import android.util.DisplayMetrics;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.model.CardTemplate;
import br.com.solvanex.android.model.DistilledCardTemplate;
import br.com.solvanex.android.model.factory.EntityFactory;
import br.com.solvanex.android.utils.EntityDeliveryServiceParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import dagger.ObjectGraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A card template from the delivery service turned into the pixel geometry a card of the browse page is drawn with.
 */
@RunWith(RobolectricTestRunner.class)
public class CardTemplateDistillerTest {

	private static CardTemplate sampleTemplate() throws Exception {
		ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
		CardTemplate.getDao().deleteBuilder().delete();
		CardTemplate.getDao().getObjectCache().clearAll();
		return graph.get(EntityFactory.class).getOrCreateCardTemplate(graph.get(EntityDeliveryServiceParser.class)
				.parseCardTemplate(CardTemplateDistillerTest.class.getResourceAsStream("/formats/eds-cardtemplate.json")));
	}

	/** One column wide, two rows high, on 300x200 px cells with a 10 px gutter, at twice the base density. */
	private static DistilledCardTemplate distill(CardTemplate template) {
		DisplayMetrics dm = new DisplayMetrics();
		dm.density = dm.scaledDensity = 2f;
		dm.densityDpi = DisplayMetrics.DENSITY_XHIGH;
		DistilledCardTemplate distilled = new DistilledCardTemplate();
		CardTemplateDistiller.distill(distilled, template, 300, 200, 0, 10, 3, dm);
		return distilled;
	}

	@Test
	public void imageOnTopTemplateGivesCardImageAndTextBoxesInPixels() throws Exception {
		DisplayMetrics dm = new DisplayMetrics();
		dm.density = dm.scaledDensity = 2f;
		dm.densityDpi = DisplayMetrics.DENSITY_XHIGH;
		DistilledCardTemplate distilled = new DistilledCardTemplate();
		final AtomicBoolean completed = new AtomicBoolean();
		// Signals hold their listeners weakly: the test keeps its own reference until it has checked.
		br.com.solvanex.android.signal.Signal.Handler<Void> onComplete = v -> completed.set(true);
		distilled.distillationComplete.addOnce(onComplete);

		CardTemplateDistiller.distill(distilled, sampleTemplate(), 300, 200, 0, 10, 3, dm);

		assertTrue(distilled.initialized && completed.get());
		java.lang.ref.Reference.reachabilityFence(onComplete);
		// 300 x (2*200+10) less the 4dip margin on each side.
		assertEquals(284, distilled.width);
		assertEquals(394, distilled.height);
		assertEquals(2, distilled.borderLeft.stroke);
		assertEquals(4, distilled.borderBottom.stroke);
		// Inside the 1dip left border and 8dip padding; 1.5 wide per high.
		assertTrue(distilled.image.isVisible);
		assertEquals(18, distilled.image.left);
		assertEquals(250, distilled.image.width);
		assertEquals(167, distilled.image.height);
		// The text sits under the image and its 4dip bottom margin.
		assertEquals(175, distilled.metadataGroup.top);
		assertEquals(390, distilled.metadataGroup.bottom);
		assertEquals(12, distilled.metadataGroup.paddingLeft);
		assertEquals(16f, distilled.metadataGroup.field1.fontSize, 0.01f);
		assertEquals(0f, distilled.metadataGroup.field1.addedLineHeight, 0.01f);
		assertEquals(0xFF222222, distilled.metadataGroup.field1.fontColor);
	}

	@Test
	public void templateReadBackFromTheDatabaseDistillsAsDelivered() throws Exception {
		CardTemplate delivered = sampleTemplate();
		delivered.persist();
		CardTemplate.getDao().getObjectCache().clearAll();
		CardTemplate stored = CardTemplate.getDao().queryForId(delivered.getId());

		DistilledCardTemplate before = distill(delivered);
		DistilledCardTemplate after = distill(stored);
		assertEquals(0xFFDDDDDD, after.image.backgroundColor);
		assertEquals(before.image.overlayColor, after.image.overlayColor);
		assertEquals(before.metadataGroup.backgroundColor, after.metadataGroup.backgroundColor);
		assertEquals(before.metadataGroup.field2.backgroundColor, after.metadataGroup.field2.backgroundColor);
		assertEquals(before.metadataGroup.field2.fontColor, after.metadataGroup.field2.fontColor);
	}
}
