package br.com.solvanex.android.content.overlays;

import android.content.Intent;
import android.view.View;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.R;
import br.com.solvanex.android.StaticState;
import br.com.solvanex.android.articlemodel.AudioOverlay;
import br.com.solvanex.android.collectionview.CollectionActivity;
import br.com.solvanex.android.content.ContentTestSupport;
import br.com.solvanex.android.content.delegates.IPlayable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The gallery's video and audio overlays used by tapping them: the video's controls take it to the fullscreen
 * player, the audio overlay plays and pauses its sound.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaOverlaysTest {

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
			View video = ContentTestSupport.overlay(_root, "video1");
			return video != null && ContentTestSupport.splashHidden(video);
		}, 30000));
	}

	@After
	public void tearDown() throws Exception {
		_activity.pause().stop().destroy();
		_server.stop();
		StaticState.resetDaos();
	}

	@Test
	public void videoControlsOpenTheFullscreenPlayer() {
		View video = ContentTestSupport.overlay(_root, "video1");
		View controls = ContentTestSupport.first(video, CustomVideoControls.class);
		ContentTestSupport.tap(_activity.get(), video, 0.5f, 0.9f);
		assertEquals("a tap shows the controls", View.VISIBLE, controls.getVisibility());
		controls.findViewById(R.id.video_controls_fullscreen).performClick();
		AppHarness.idle();
		Intent started = shadowOf(_activity.get()).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(FullscreenVideoActivity.class.getName(), started.getComponent().getClassName());

		ActivityController<FullscreenVideoActivity> fullscreen = Robolectric.buildActivity(FullscreenVideoActivity.class, started).setup();
		AppHarness.idle();
		View player = fullscreen.get().findViewById(R.id.videoView);
		assertTrue(player instanceof CustomVideoView && player.isShown());
		fullscreen.pause().stop().destroy();
	}

	@Test
	public void audioOverlayPlaysAndPausesOnTap() {
		AudioOverlayView audio = (AudioOverlayView) ContentTestSupport.overlay(_root, "audio1");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				((AudioOverlay) audio.getData()).uri), new ShadowMediaPlayer.MediaInfo(2000, 0));
		ContentTestSupport.tap(_activity.get(), audio);
		assertTrue(AppHarness.runUntil(() -> audio.getPlayDelegate().getPlayState() == IPlayable.PlayState.PLAYING, 3000));
		ContentTestSupport.tap(_activity.get(), audio);
		assertTrue(AppHarness.runUntil(() -> audio.getPlayDelegate().getPlayState() == IPlayable.PlayState.PAUSED, 3000));
	}
}
