/*
 * Builds overlay action groups in code and runs them through the collection context's binding
 * action service as a click on button1. It then watches the slides overlay and the started
 * activities. One test shows that a sleep step delays the link that follows it. The other shows
 * that previous and next wrap around a three-state slideshow, and that a state can be chosen by
 * name.
 */
package br.com.solvanex.android.content.overlays.binding;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.InAppBrowserActivity;
import br.com.solvanex.android.articlemodel.OnEventOverlayBinding;
import br.com.solvanex.android.articlemodel.OpenLinkAction;
import br.com.solvanex.android.articlemodel.OverlayAction;
import br.com.solvanex.android.articlemodel.OverlayActionGroup;
import br.com.solvanex.android.articlemodel.SleepOverlayAction;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.content.ContentTestSupport;
import br.com.solvanex.android.content.GalleryTestBase;
import br.com.solvanex.android.content.overlays.IOverlayView;
import br.com.solvanex.android.content.overlays.MultiStateOverlayView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules overlay actions rest on, run in the gallery article the app opened: a sequence waits for each step
 * (a sleep holds back the link that follows it), and slideshow states wrap around and can be named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayActionRulesTest extends GalleryTestBase {

	private CollectionContext _context;

	public OverlayActionRulesTest() {
		super("slides1");
	}

	@Before
	public void takeContext() {
		_context = _activity.get().getFocusCollectionFragment().getCollectionContext();
	}

	/**
	 * Wraps the group in a task with button1 as sender and a CLICK event, then hands it to the
	 * service. Tests then poll for its effects.
	 */
	private void run(OverlayActionGroup group) {
		IOverlayView sender = (IOverlayView) ContentTestSupport.overlay(_root, "button1");
		_context.getOverlayBindingActionService().execute(
				OverlayActionTasks.createTaskForAction(_context, group, sender, "button1", OnEventOverlayBinding.Type.CLICK));
	}

	/**
	 * Drains the recorded started activities and returns the first in-app browser intent, or null
	 * when none is queued. Intents for other activities are consumed along the way.
	 */
	private Intent nextBrowser() {
		Intent next;
		while ((next = shadowOf(_activity.get().getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && InAppBrowserActivity.class.getName().equals(next.getComponent().getClassName())) {
				return next;
			}
		}
		return null;
	}

	@Test
	public void sequenceRunsItsStepsInOrderAndSleepHoldsBackTheLink() {
		MultiStateOverlayView slides = (MultiStateOverlayView) ContentTestSupport.overlay(_root, "slides1");
		OverlayActionGroup sequence = new OverlayActionGroup(OverlayActionGroup.Type.SEQUENCE, 1);
		sequence.actions.add(new OverlayAction("slides1", "nextState"));
		sequence.actions.add(new SleepOverlayAction(400, 2));
		sequence.actions.add(new OpenLinkAction(Uri.parse("https://example.com/after"), false, true));
		// Taken before the run so the elapsed time covers the whole sequence. The 400 ms sleep
		// with a loop count of 2 means at least 800 ms.
		long start = System.currentTimeMillis();
		run(sequence);
		assertTrue(AppHarness.runUntil(() -> ContentTestSupport.shownState(slides) == 1, 3000));
		// Checked as soon as the slide has changed: the state step has run, but the sleep must
		// still be holding back the link.
		assertNull("the link opened before the sleep ended", nextBrowser());
		Intent[] browser = new Intent[1];
		assertTrue(AppHarness.runUntil(() -> (browser[0] = nextBrowser()) != null, 5000));
		// Sleep time is multiplied by its loop count.
		assertTrue(System.currentTimeMillis() - start >= 800);
		assertEquals("https://example.com/after", browser[0].getStringExtra("url"));
	}

	@Test
	public void slideshowStatesWrapAroundAndCanBeNamed() {
		MultiStateOverlayView slides = (MultiStateOverlayView) ContentTestSupport.overlay(_root, "slides1");
		OverlayActionGroup back = new OverlayActionGroup(OverlayActionGroup.Type.SEQUENCE, 1);
		back.actions.add(new OverlayAction("slides1", "previousState"));
		run(back);
		assertTrue("previous of the first state is the last", AppHarness.runUntil(() -> ContentTestSupport.shownState(slides) == 2, 3000));

		OverlayActionGroup forward = new OverlayActionGroup(OverlayActionGroup.Type.SEQUENCE, 1);
		forward.actions.add(new OverlayAction("slides1", "nextState"));
		run(forward);
		assertTrue("next of the last state is the first", AppHarness.runUntil(() -> ContentTestSupport.shownState(slides) == 0, 3000));

		OverlayActionGroup named = new OverlayActionGroup(OverlayActionGroup.Type.SEQUENCE, 1);
		OverlayAction goTo = new OverlayAction("slides1", "goToState");
		// The state named green is index 1, not the 0 the slideshow shows after wrapping forward.
		goTo.parameters.put("state", "green");
		named.actions.add(goTo);
		run(named);
		assertTrue(AppHarness.runUntil(() -> ContentTestSupport.shownState(slides) == 1, 3000));
	}
}
