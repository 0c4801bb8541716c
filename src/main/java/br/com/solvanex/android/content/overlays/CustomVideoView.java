/*
 * A SurfaceView that owns one MediaPlayer for a video uri and keeps its own state alongside it.
 * prepare() creates the player, wires its prepared, completion, error and size callbacks, and
 * starts asynchronous preparation. onPrepared marks the player prepared, applies any stored
 * position, notifies ready listeners, and starts playback if play() asked for it earlier.
 * unprepare() saves the current position in _pendingSeek and frees the player, so the next prepare
 * resumes there; close() also clears that position. Surface callbacks attach and detach the
 * display as the surface comes and goes, and onMeasure fits the view to the reported video size.
 */
package br.com.solvanex.android.content.overlays;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays a video file on a surface with a MediaPlayer. prepare() loads it asynchronously and calls
 * the ready listeners each time it is prepared; a seek or play asked for before that is applied
 * then. unprepare() frees the player (the position is kept for the next prepare).
 */
public class CustomVideoView extends SurfaceView implements SurfaceHolder.Callback {

	public interface OnErrorListener {
		void onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnFinishedListener {
		void onFinishedPlaying();
	}

	public interface OnReadyListener {
		void onReady();
	}

	public enum State {
		IDLE,
		PREPARING,
		PAUSED,
		PLAYING,
		FINISHED
	}

	private final List<OnReadyListener> _readyListeners = new ArrayList<OnReadyListener>();
	private final List<OnFinishedListener> _finishedListeners = new ArrayList<OnFinishedListener>();
	private final List<OnErrorListener> _errorListeners = new ArrayList<OnErrorListener>();
	private Uri _uri = null;
	private MediaPlayer _mediaPlayer = null;
	private boolean _prepared = false;
	private State _state = State.IDLE;
	/**
	 * Position in ms to apply once prepared; getProgress also reports it while the video is
	 * unprepared.
	 */
	private int _pendingSeek = 0;
	/**
	 * Set when play() is called before preparation; cleared by pause, unprepare and an actual
	 * start.
	 */
	private boolean _playWhenReady = false;
	private int _videoWidth = 0;
	private int _videoHeight = 0;

	public CustomVideoView(Context context) {
		this(context, null);
	}

	public CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setDataUri(Uri uri) {
		_uri = uri;
	}

	public void addOnReadyListener(OnReadyListener listener) {
		_readyListeners.add(listener);
	}

	public void addOnFinishedListener(OnFinishedListener listener) {
		_finishedListeners.add(listener);
	}

	public void addOnErrorListener(OnErrorListener listener) {
		_errorListeners.add(listener);
	}

	public void prepare() {
		// With a player already created, or no uri, this does nothing, so repeated calls never
		// build a second player.
		if (_mediaPlayer != null || _uri == null) {
			return;
		}
		final MediaPlayer player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Ignores a callback from a player that has since been released and replaced.
				if (mp != _mediaPlayer) {
					return;
				}
				_prepared = true;
				_state = State.PAUSED;
				// A stored position of 0 is skipped because a newly prepared player already starts
				// at the beginning.
				if (_pendingSeek > 0) {
					mp.seekTo(_pendingSeek);
				}
				// The listener list is copied so a listener can add listeners while it is being
				// called.
				for (OnReadyListener listener : new ArrayList<OnReadyListener>(_readyListeners)) {
					listener.onReady();
				}
				// Ready listeners run before playback starts. For example, play() called while
				// IDLE starts playing here, after they are told.
				if (_playWhenReady) {
					play();
				}
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				_state = State.FINISHED;
				for (OnFinishedListener listener : new ArrayList<OnFinishedListener>(_finishedListeners)) {
					listener.onFinishedPlaying();
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				for (OnErrorListener listener : new ArrayList<OnErrorListener>(_errorListeners)) {
					listener.onError(mp, what, extra);
				}
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// the completion listener.
				return true;
			}
		});
		player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				_videoWidth = width;
				_videoHeight = height;
				// New video dimensions change onMeasure's result, so a layout pass is requested.
				requestLayout();
			}
		});
		try {
			player.setDataSource(getContext(), _uri);
			// The display is attached now only if the surface already exists; otherwise
			// surfaceCreated attaches it later.
			if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
				player.setDisplay(getHolder());
			}
			// Assigned before prepareAsync so the identity check in onPrepared matches this
			// player.
			_mediaPlayer = player;
			_state = State.PREPARING;
			player.prepareAsync();
		} catch (IOException | RuntimeException e) {
			DpsLog.e(DpsLogCategory.VIDEO, e, "Preparing video %s failed", _uri);
			// On failure the player is released and the view returns to IDLE with no player, so a
			// later prepare() can try again.
			player.release();
			_mediaPlayer = null;
			_state = State.IDLE;
		}
	}

	/**
	 * Frees the player; the position is remembered for the next prepare.
	 */
	public void unprepare() {
		if (_mediaPlayer != null) {
			if (_prepared) {
				// The position is read only from a prepared player; otherwise the earlier stored
				// value is kept.
				_pendingSeek = _mediaPlayer.getCurrentPosition();
			}
			_mediaPlayer.release();
			_mediaPlayer = null;
		}
		_prepared = false;
		_playWhenReady = false;
		_state = State.IDLE;
	}

	public boolean isPrepared() {
		return _prepared;
	}

	/**
	 * @param exact seek to the exact frame rather than the nearest key frame.
	 */
	public void seekTo(int milliseconds, boolean exact) {
		_pendingSeek = milliseconds;
		// While unprepared, the seek is only stored and is applied when preparation completes.
		if (_prepared) {
			// An exact seek needs the SEEK_CLOSEST mode, added in Android O; older versions use
			// the default seek.
			if (exact && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				_mediaPlayer.seekTo(milliseconds, MediaPlayer.SEEK_CLOSEST);
			} else {
				_mediaPlayer.seekTo(milliseconds);
			}
			// Seeking after playback has finished makes the video playable again from the new
			// position.
			if (_state == State.FINISHED) {
				_state = State.PAUSED;
			}
		}
	}

	/**
	 * Plays now, or as soon as the video is prepared.
	 */
	public void play() {
		// When unprepared, the request is remembered and preparation starts. If preparation is
		// already running, prepare() returns at once and onPrepared will start playback.
		if (!_prepared) {
			_playWhenReady = true;
			prepare();
			return;
		}
		_playWhenReady = false;
		_mediaPlayer.start();
		_state = State.PLAYING;
	}

	public void pause() {
		_playWhenReady = false;
		// Only a playing video is paused; otherwise the call just drops a pending play request.
		if (_prepared && _state == State.PLAYING) {
			_mediaPlayer.pause();
			_state = State.PAUSED;
		}
	}

	/**
	 * Stops for good: frees the player and forgets the position.
	 */
	public void close() {
		unprepare();
		_pendingSeek = 0;
	}

	public State getState() {
		return _state;
	}

	public int getDuration() {
		// Returns 0 while unprepared; CustomVideoControls treats 0 as an unknown duration.
		return _prepared ? _mediaPlayer.getDuration() : 0;
	}

	public int getProgress() {
		// While unprepared, returns the stored position, so the controls show where playback will
		// resume.
		return _prepared ? _mediaPlayer.getCurrentPosition() : _pendingSeek;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (_mediaPlayer != null) {
			_mediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (_mediaPlayer != null) {
			// The player is detached from the destroyed surface but kept, so its state survives
			// until surfaceCreated attaches a new surface.
			_mediaPlayer.setDisplay(null);
		}
	}

	/**
	 * Keeps the video's aspect ratio inside the space given.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// While the video size is 0, getDefaultSize gives the size from the measure spec and no
		// aspect fitting is done.
		int width = getDefaultSize(_videoWidth, widthMeasureSpec);
		int height = getDefaultSize(_videoHeight, heightMeasureSpec);
		if (_videoWidth > 0 && _videoHeight > 0) {
			// Compares the aspect ratios by cross-multiplying in long. For example, a 1920x1080
			// video in 1000x1000 gives 1920000 > 1080000, so height becomes 1000*1080/1920 = 562
			// and width stays 1000.
			if ((long) _videoWidth * height > (long) width * _videoHeight) {
				height = (int) ((long) width * _videoHeight / _videoWidth);
			} else {
				width = (int) ((long) height * _videoWidth / _videoHeight);
			}
		}
		setMeasuredDimension(width, height);
	}
}
