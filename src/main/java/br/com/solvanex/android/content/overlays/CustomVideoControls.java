/*
 * Builds a horizontal control bar from an inflated layout and keeps it in step with a
 * CustomVideoView. After setCustomVideoView, a runnable on this view's message queue polls the
 * video every 250 ms while the bar is attached, refreshing the play icon, duration and seek
 * position. Attaching restarts the polling and detaching stops it. Play and fullscreen taps go out
 * through two signals for the owner to act on, while dragging the seek bar seeks the video
 * directly. When enabled, the hide runnable makes the bar invisible 3 seconds after the last
 * restart, and touching the seek bar holds it off.
 */
package br.com.solvanex.android.content.overlays;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.content.delegates.IPlayable;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.factories.ViewFactory;

import java.util.Locale;

import javax.inject.Inject;

/**
 * Play/pause, position, seek bar and fullscreen button for a CustomVideoView. The buttons only
 * report what was asked (the owner plays, pauses or changes screens); the seek bar seeks the video
 * directly. With the hide timer on, the controls hide themselves after a few seconds.
 */
public class CustomVideoControls extends LinearLayout {

	public enum FullscreenState {
		YES,
		NO
	}

	@Inject ViewFactory _viewFactory;
	@Inject SignalFactory _signalFactory;

	private static final int HIDE_DELAY_MS = 3000;
	private static final int PROGRESS_INTERVAL_MS = 250;

	private final SignalFactory.SignalImpl<Void> _fullscreenClickedSignal;
	private final SignalFactory.SignalImpl<IPlayable.PlayState> _togglePlayClickedSignal;
	private final ImageButton _playPauseButton;
	private final ImageButton _fullscreenButton;
	private final SeekBar _seekBar;
	private final TextView _positionText;
	private final TextView _durationText;
	private CustomVideoView _videoView = null;
	private boolean _hideTimerEnabled = false;

	public CustomVideoControls(Context context, AttributeSet attrs) {
		super(context, attrs);
		MainApplication.getApplication().getApplicationGraph().inject(this);
		// The signals must exist before any listener set below can dispatch on them.
		_fullscreenClickedSignal = _signalFactory.createSignal();
		_togglePlayClickedSignal = _signalFactory.createSignal();
		setOrientation(HORIZONTAL);
		_viewFactory.inflateVideoControls(context, this);
		_playPauseButton = (ImageButton) findViewById(R.id.video_controls_play_pause);
		_fullscreenButton = (ImageButton) findViewById(R.id.video_controls_fullscreen);
		_seekBar = (SeekBar) findViewById(R.id.video_controls_seek_bar);
		_positionText = (TextView) findViewById(R.id.video_controls_position);
		_durationText = (TextView) findViewById(R.id.video_controls_duration);

		_playPauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for the opposite of the current state; with no video set, it asks for
				// PLAYING.
				final boolean playing = _videoView != null && _videoView.getState() == CustomVideoView.State.PLAYING;
				_togglePlayClickedSignal.dispatch(playing ? IPlayable.PlayState.PAUSED : IPlayable.PlayState.PLAYING);
				// Refreshes at once instead of waiting up to 250 ms for the next poll. The icon
				// changes here only if the owner has already acted on the signal.
				updateViews();
			}
		});
		_fullscreenButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_fullscreenClickedSignal.dispatch(null);
			}
		});
		_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// setProgress calls from updateViews also land here, so only user drags seek the
				// video, using an exact seek so the frame matches the thumb.
				if (fromUser && _videoView != null) {
					_videoView.seekTo(progress, true);
				}
				// The position text follows every progress change, whether from the user or from
				// polling.
				_positionText.setText(formatTime(progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// While the thumb is held, the pending hide is cancelled so the bar stays visible.
				removeCallbacks(_hideRunnable);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				restartHideTimer();
			}
		});
		// Starts with the enter-fullscreen icon and its description.
		setFullscreenState(FullscreenState.NO);
	}

	public void setCustomVideoView(CustomVideoView videoView) {
		_videoView = videoView;
		// Removing the runnable first keeps a single polling chain when the video is replaced or
		// set twice.
		removeCallbacks(_progressRunnable);
		post(_progressRunnable);
	}

	public void setFullscreenState(FullscreenState state) {
		_fullscreenButton.setImageResource(state == FullscreenState.YES ? R.drawable.video_fullscreen_exit : R.drawable.video_fullscreen_enter);
		_fullscreenButton.setContentDescription(getResources().getString(
				state == FullscreenState.YES ? R.string.video_exit_fullscreen : R.string.video_enter_fullscreen));
	}

	public Signal<Void> getFullscreenClickedSignal() {
		return _fullscreenClickedSignal;
	}

	/**
	 * Dispatches the play state asked for: PLAYING when the video was not playing, else PAUSED.
	 */
	public Signal<IPlayable.PlayState> getTogglePlayClickedSignal() {
		return _togglePlayClickedSignal;
	}

	public void setSeekBarProgress(int milliseconds) {
		// This also calls onProgressChanged with fromUser false, so it moves the bar without
		// seeking the video.
		_seekBar.setProgress(milliseconds);
		_positionText.setText(formatTime(milliseconds));
	}

	public void setHideTimerEnabled(boolean enabled) {
		_hideTimerEnabled = enabled;
		restartHideTimer();
	}

	private void restartHideTimer() {
		// Cancels any pending hide, so each call gives a fresh 3 seconds. With the timer disabled,
		// the hide is cancelled and nothing is posted.
		removeCallbacks(_hideRunnable);
		if (_hideTimerEnabled) {
			postDelayed(_hideRunnable, HIDE_DELAY_MS);
		}
	}

	private final Runnable _hideRunnable = new Runnable() {
		@Override
		public void run() {
			// Only hides; nothing in this class shows the bar again.
			setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * Follows the video while attached.
	 */
	private final Runnable _progressRunnable = new Runnable() {
		@Override
		public void run() {
			updateViews();
			// Reposts only while a video is set and the view is attached, so detaching or clearing
			// the video ends the loop.
			if (_videoView != null && isAttachedToWindow()) {
				postDelayed(this, PROGRESS_INTERVAL_MS);
			}
		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (_videoView != null) {
			// Restarts the polling that stopped on detach, removing it first so the chain is not
			// doubled.
			removeCallbacks(_progressRunnable);
			post(_progressRunnable);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(_progressRunnable);
		removeCallbacks(_hideRunnable);
		super.onDetachedFromWindow();
	}

	private void updateViews() {
		if (_videoView == null) {
			return;
		}
		final boolean playing = _videoView.getState() == CustomVideoView.State.PLAYING;
		_playPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
		_playPauseButton.setContentDescription(getResources().getString(playing ? R.string.video_pause : R.string.video_play));
		final int duration = _videoView.getDuration();
		// Duration is 0 until the video is prepared, so the seek bar max and duration text keep
		// their earlier values until then.
		if (duration > 0) {
			_seekBar.setMax(duration);
			_durationText.setText(formatTime(duration));
		}
		// Before preparation the bar is left where it is, for example at a position the user just
		// chose.
		if (_videoView.isPrepared()) {
			_seekBar.setProgress(_videoView.getProgress());
		}
	}

	private static String formatTime(int milliseconds) {
		// Converts to whole seconds shown as minutes:seconds. For example, 125400 ms is 125 s,
		// shown as 2:05, and negative input shows 0:00.
		final int seconds = Math.max(0, milliseconds) / 1000;
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}
}
