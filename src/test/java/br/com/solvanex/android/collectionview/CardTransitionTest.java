package br.com.solvanex.android.collectionview;

import android.os.Looper;

import br.com.solvanex.android.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardTransitionTest extends ContentViewTestBase {
	/** Once the card's transition has run, the article it opened takes the touches: a swipe moves on. */
	@Test
	public void cardOpensAnArticleThatTakesTouches() {
		tapCard("Gallery");
		assertTrue(AppHarness.runUntil(() -> "gallery".equals(focusName()), 20000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		swipe(-1);
		assertTrue(AppHarness.runUntil(() -> "report".equals(focusName()), 5000));
	}
}
