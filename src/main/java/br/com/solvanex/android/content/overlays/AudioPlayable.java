/*
 * Plays one audio overlay's sound through a MediaPlayer created on first play, and reports each
 * play-state change to two listeners. play() builds and synchronously prepares the player when
 * none exists. pause() and reset() act on that player, and release() frees it so the next play()
 * prepares a new one. Every state change goes through changeState, which fires only when the state
 * actually differs. The public play methods and the completion callback hold the instance lock
 * while changing state. The first instance built with a non-null media manager registers that
 * manager for the headphones-unplugged broadcast, once per process.
 */
package br.com.solvanex.android.content.overlays;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;

import br.com.solvanex.android.articlemodel.AudioOverlay;
import br.com.solvanex.android.content.IPlayableContent;
import br.com.solvanex.android.content.MediaPlaybackManager;
import br.com.solvanex.android.content.delegates.IPlayable;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;

import java.io.IOException;

/**
 * Plays the sound of one audio overlay with a MediaPlayer, which is prepared on the first play
 * and freed by release(). Tells two listeners about play state changes: the media manager's (for
 * background audio) and the view's.
 */
public class AudioPlayable implements IPlayableContent, IPlayable {

	/**
	 * The media manager hears AUDIO_BECOMING_NOISY (headphones pulled) only once registered;
	 * this broadcast cannot be declared in the manifest, so the first audio registers it.
	 */
	private static boolean _noisyReceiverRegistered = false;

	private final Context _context;
	private final AudioOverlay _audioOverlay;
	private final String _displaySubtext;
	private MediaPlayer _mediaPlayer = null;
	private int _duration = 0;
	private volatile PlayState _playState = PlayState.STOPPED;
	private OnPlayStateChangedListener _listener = null;
	private OnPlayStateChangedListener _viewListener = null;

	public AudioPlayable(Context context, AudioOverlay audioOverlay, String displaySubtext, MediaPlaybackManager mediaManager) {
		// The application context is kept so the player's data source and the receiver
		// registration are not tied to an activity.
		_context = context.getApplicationContext();
		_audioOverlay = audioOverlay;
		_displaySubtext = displaySubtext;
		registerNoisyReceiver(_context, mediaManager);
	}

	/**
	 * Static and synchronized so instances built on different threads cannot both see the flag
	 * false and register twice. A null manager leaves the flag false, so a later instance can
	 * still register.
	 */
	private static synchronized void registerNoisyReceiver(Context context, MediaPlaybackManager mediaManager) {
		if (!_noisyReceiverRegistered && mediaManager != null) {
			context.registerReceiver(mediaManager, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
			_noisyReceiverRegistered = true;
		}
	}

	@Override
	public IPlayable getPlayDelegate() {
		return this;
	}

	public AudioOverlay getAudioOverlay() {
		return _audioOverlay;
	}

	public String getDisplayTitle() {
		// Falls back to the overlay id when the title is null, so the notification always has some
		// text to show.
		return _audioOverlay.title != null ? _audioOverlay.title : _audioOverlay.id;
	}

	public String getDisplaySubtext() {
		return _displaySubtext;
	}

	/**
	 * In milliseconds; 0 until the player has been prepared once.
	 */
	public long getDuration() {
		return _duration;
	}

	@Override
	public synchronized void setOnPlayStateChangedListener(OnPlayStateChangedListener listener) {
		_listener = listener;
	}

	synchronized void setViewPlayStateChangedListener(OnPlayStateChangedListener listener) {
		_viewListener = listener;
	}

	@Override
	public PlayState getPlayState() {
		return _playState;
	}

	@Override
	public synchronized void play() {
		// Returning early means asking to play twice does not restart the player or notify the
		// listeners again.
		if (_playState == PlayState.PLAYING) {
			return;
		}
		// prepare() runs only when no player exists. If it fails (no uri, or a preparation error),
		// nothing starts and the state stays as it was.
		if (_mediaPlayer == null && !prepare()) {
			return;
		}
		_mediaPlayer.start();
		changeState(PlayState.PLAYING);
	}

	@Override
	public synchronized void pause() {
		if (_mediaPlayer != null && _playState == PlayState.PLAYING) {
			_mediaPlayer.pause();
			changeState(PlayState.PAUSED);
		}
	}

	@Override
	public synchronized void release() {
		if (_mediaPlayer != null) {
			_mediaPlayer.release();
			_mediaPlayer = null;
		}
		// Freeing a playing player reports PAUSED, so listeners do not keep showing a sound that
		// is gone. A later play() builds a new player, which starts at 0.
		if (_playState == PlayState.PLAYING) {
			changeState(PlayState.PAUSED);
		}
	}

	@Override
	public synchronized void reset() {
		if (_mediaPlayer != null) {
			// Rewinds to 0 and reports STOPPED even when no player exists yet; changeState ignores
			// a state that is already STOPPED.
			if (_mediaPlayer.isPlaying()) {
				_mediaPlayer.pause();
			}
			_mediaPlayer.seekTo(0);
		}
		changeState(PlayState.STOPPED);
	}

	private boolean prepare() {
		if (_audioOverlay.uri == null) {
			DpsLog.w(DpsLogCategory.AUDIO, "Audio overlay %s has no sound", _audioOverlay.id);
			return false;
		}
		final MediaPlayer player = new MediaPlayer();
		try {
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setDataSource(_context, _audioOverlay.uri);
			player.prepare();
		} catch (IOException | RuntimeException e) {
			DpsLog.e(DpsLogCategory.AUDIO, e, "Preparing audio %s failed", _audioOverlay.uri);
			// The half-built player is released after a failed setDataSource or prepare.
			// _mediaPlayer stays null, so the next play() tries again.
			player.release();
			return false;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Taking the instance lock keeps this change ordered with play, pause, release and
				// reset.
				synchronized (AudioPlayable.this) {
					changeState(PlayState.STOPPED);
				}
			}
		});
		// MediaPlayer reports -1 when the duration is unknown, so the value is clamped to 0.
		_duration = Math.max(0, player.getDuration());
		_mediaPlayer = player;
		return true;
	}

	private void changeState(PlayState state) {
		// Equal states are dropped, so listeners hear each transition once. The media manager's
		// listener is called before the view's.
		if (_playState != state) {
			_playState = state;
			if (_listener != null) {
				_listener.onPlayStateChange(this, state);
			}
			if (_viewListener != null) {
				_viewListener.onPlayStateChange(this, state);
			}
		}
	}
}
