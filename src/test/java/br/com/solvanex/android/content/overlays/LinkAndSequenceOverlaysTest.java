package br.com.solvanex.android.content.overlays;

import android.graphics.Color;
import android.view.View;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.StaticState;
import br.com.solvanex.android.collectionview.CollectionActivity;
import br.com.solvanex.android.content.ContentTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.Set;

import stubs.server.StandInServer;

import static org.junit.Assert.assertTrue;

/**
 * The gallery's hyperlink overlay takes the reader to the article it names, and its image sequence plays its
 * frames by itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinkAndSequenceOverlaysTest {

	private StandInServer _server;
	private ActivityController<CollectionActivity> _activity;
	private View _root;

	@Before
	public void setUp() throws Exception {
		StaticState.resetDaos();
		ContentTestSupport.warmUpNativeGraphics();
		_server = AppHarness.startServerAndPointAppAtIt();
		_activity = ContentTestSupport.openArticle("gallery");
		_root = _activity.get().getWindow().getDecorView();
		assertTrue("gallery never left its splash", AppHarness.runUntil(() -> {
			View link = ContentTestSupport.overlay(_root, "link1");
			return link != null && ContentTestSupport.splashHidden(link);
		}, 30000));
	}

	@After
	public void tearDown() throws Exception {
		_activity.pause().stop().destroy();
		_server.stop();
		StaticState.resetDaos();
	}

	private String focusName() {
		return _activity.get().getFocusCollectionFragment().getCollectionContext().getScrollPositionManager()
				.getScrollPosition().getFocusElement().getContentElement().getName();
	}

	@Test
	public void hyperlinkOverlayNavigatesToTheArticleItNames() {
		assertTrue("gallery".equals(focusName()));
		ContentTestSupport.tap(_activity.get(), ContentTestSupport.overlay(_root, "link1"));
		assertTrue(AppHarness.runUntil(() -> "report".equals(focusName()), 5000));
	}

	@Test
	public void imageSequencePlaysItsFrames() {
		View sequence = ContentTestSupport.overlay(_root, "sequence1");
		Set<String> seen = new HashSet<>();
		AppHarness.runUntil(() -> {
			int color = ContentTestSupport.centerColor(sequence);
			if (Color.red(color) > 200 && Color.green(color) < 120) {
				seen.add("red");
			} else if (Color.green(color) > 120 && Color.red(color) < 120 && Color.blue(color) < 120) {
				seen.add("green");
			} else if (Color.blue(color) > 200 && Color.red(color) < 120) {
				seen.add("blue");
			}
			return seen.size() == 3;
		}, 5000);
		assertTrue("frames seen: " + seen, seen.size() >= 2);
	}
}
