/*
 * Exercises the gallery's video and audio overlays through taps. The video test taps the overlay
 * to show its controls and clicks fullscreen. It then builds the activity from the captured intent
 * and checks the player view. The audio test first registers media info for the overlay's URI with
 * the shadow media player, then toggles playback with two taps.
 */
package br.com.solvanex.android.content.overlays;

import android.content.Intent;
import android.view.View;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.R;
import br.com.solvanex.android.articlemodel.AudioOverlay;
import br.com.solvanex.android.content.ContentTestSupport;
import br.com.solvanex.android.content.GalleryTestBase;
import br.com.solvanex.android.content.delegates.IPlayable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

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
public class MediaOverlaysTest extends GalleryTestBase {

	public MediaOverlaysTest() {
		super("video1");
	}

	@Test
	public void videoControlsOpenTheFullscreenPlayer() {
		View video = ContentTestSupport.overlay(_root, "video1");
		View controls = ContentTestSupport.first(video, CustomVideoControls.class);
		ContentTestSupport.tap(_activity.get(), video, 0.5f, 0.9f);
		// The controls must be visible before the fullscreen button is clicked. If the tap did not
		// reveal them, this assertion fails before the click.
		assertEquals("a tap shows the controls", View.VISIBLE, controls.getVisibility());
		controls.findViewById(R.id.video_controls_fullscreen).performClick();
		AppHarness.idle();
		Intent started = shadowOf(_activity.get()).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(FullscreenVideoActivity.class.getName(), started.getComponent().getClassName());

		// Robolectric only records the started intent and does not launch it. The fullscreen
		// activity is therefore built from the intent by hand and destroyed at the end of the
		// test.
		ActivityController<FullscreenVideoActivity> fullscreen = Robolectric.buildActivity(FullscreenVideoActivity.class, started).setup();
		AppHarness.idle();
		View player = fullscreen.get().findViewById(R.id.videoView);
		assertTrue(player instanceof CustomVideoView && player.isShown());
		fullscreen.pause().stop().destroy();
	}

	@Test
	public void audioOverlayPlaysAndPausesOnTap() {
		AudioOverlayView audio = (AudioOverlayView) ContentTestSupport.overlay(_root, "audio1");
		// Robolectric's shadow media player needs media info registered for a data source before
		// it can prepare it. Here it gets a 2000 ms duration and no preparation delay, keyed on
		// the overlay's own URI.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				((AudioOverlay) audio.getData()).uri), new ShadowMediaPlayer.MediaInfo(2000, 0));
		ContentTestSupport.tap(_activity.get(), audio);
		assertTrue(AppHarness.runUntil(() -> audio.getPlayDelegate().getPlayState() == IPlayable.PlayState.PLAYING, 3000));
		// A second tap on the same overlay toggles playback, so the state must go from PLAYING to
		// PAUSED.
		ContentTestSupport.tap(_activity.get(), audio);
		assertTrue(AppHarness.runUntil(() -> audio.getPlayDelegate().getPlayState() == IPlayable.PlayState.PAUSED, 3000));
	}
}
