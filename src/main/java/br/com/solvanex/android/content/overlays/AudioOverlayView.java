/*
 * Shows an audio overlay as one image that switches between play and pause pictures, and toggles
 * playback on a tap or a bound overlay action. The overridden lifecycle delegate decodes both
 * pictures on the background executor when the overlay comes near or in view. It installs them on
 * the UI thread and marks the content fully ready, then drops them when the overlay goes outside
 * or exits far. Play-state changes from the playable repaint the picture on the UI thread.
 */
package br.com.solvanex.android.content.overlays;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import br.com.solvanex.android.articlemodel.Asset;
import br.com.solvanex.android.articlemodel.AudioOverlay;
import br.com.solvanex.android.articlemodel.OnEventOverlayBinding;
import br.com.solvanex.android.articlemodel.Overlay;
import br.com.solvanex.android.articlemodel.OverlayAction;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.collectionview.DynamicContentContext;
import br.com.solvanex.android.collectionview.gesture.HasOnGestureListener;
import br.com.solvanex.android.collectionview.gesture.OnGestureListener;
import br.com.solvanex.android.content.IPlayableContent;
import br.com.solvanex.android.content.MediaPlaybackManager;
import br.com.solvanex.android.content.delegates.IContentLifecycle;
import br.com.solvanex.android.content.delegates.IPlayable;
import br.com.solvanex.android.content.overlays.binding.IOverlayActionTarget;
import br.com.solvanex.android.image.BitmapFactory;
import br.com.solvanex.android.image.RefCountedBitmap;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.BitmapUtils;
import br.com.solvanex.android.utils.MediaUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

/**
 * An audio overlay: a play or pause picture that toggles the sound on tap. Sound meant to play in
 * the background is handed to the media manager and the background audio service, which keeps it
 * going (with a notification) after the article is left; other sound is the focused playable and
 * stops with its article.
 */
public class AudioOverlayView extends FrameLayout implements IOverlayView, IPlayableContent, IOverlayActionTarget, HasOnGestureListener {

	private final CollectionContext _collectionContext;
	private final DynamicContentContext _contentContext;
	private final AudioOverlay _overlay;
	private final BackgroundExecutor _executor;
	private final ThreadUtils _threadUtils;
	private final MediaUtils _mediaUtils;
	private final MediaPlaybackManager _mediaManager;
	private final BitmapFactory _bitmapFactory;
	private final AudioPlayable _playable;
	private final OverlayLifecycleDelegate _lifecycleDelegate;
	private final ImageView _imageView;
	private RefCountedBitmap _playBitmap = null;
	private RefCountedBitmap _pauseBitmap = null;

	public AudioOverlayView(CollectionContext collectionContext, DynamicContentContext contentContext, AudioOverlay overlay,
			BackgroundExecutor executor, ThreadUtils threadUtils, MediaUtils mediaUtils, MediaPlaybackManager mediaManager,
			BitmapFactory bitmapFactory, BitmapUtils bitmapUtils, SignalFactory signalFactory) {
		super(collectionContext.getActivity());
		_collectionContext = collectionContext;
		_contentContext = contentContext;
		_overlay = overlay;
		_executor = executor;
		_threadUtils = threadUtils;
		_mediaUtils = mediaUtils;
		_mediaManager = mediaManager;
		_bitmapFactory = bitmapFactory;
		_playable = new AudioPlayable(collectionContext.getActivity(), overlay, contentContext.getDynamicContent().getTitle(), mediaManager);
		// Posts to the UI thread because the repaint touches the image view.
		_playable.setViewPlayStateChangedListener(new IPlayable.OnPlayStateChangedListener() {
			@Override
			public void onPlayStateChange(IPlayableContent playable, IPlayable.PlayState playState) {
				_threadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateImage();
					}
				});
			}
		});
		_imageView = new ImageView(collectionContext.getActivity());
		_imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(_imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setContentDescription(overlay.contentDescriptionForAutomation);
		// The auto-start flag and delay go to the delegate, which calls onAutoStart; play is then
		// posted to the UI thread.
		_lifecycleDelegate = new OverlayLifecycleDelegate(this, collectionContext.getOverlayBindingActionService(), overlay.autoStart,
				overlay.autoStartDelayMs, collectionContext, executor, signalFactory) {
			@Override
			public void onAutoStart() {
				_threadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						play();
					}
				});
			}

			@Override
			protected void onLifecycleStateChanged(IContentLifecycle.LifecycleState previous, IContentLifecycle.LifecycleState current) {
				// NEAR and IN_VIEW both load, so the pictures can be ready before the overlay is
				// seen; FAR leaves whatever is loaded as it is.
				if (current == IContentLifecycle.LifecycleState.IN_VIEW || current == IContentLifecycle.LifecycleState.NEAR) {
					loadImages();
				} else if (current == IContentLifecycle.LifecycleState.OUTSIDE || current == IContentLifecycle.LifecycleState.EXIT_FAR) {
					unloadImages();
					// Background audio outlives its article; other sound stops with it.
					if (current == IContentLifecycle.LifecycleState.EXIT_FAR && !_overlay.playInBackground) {
						_playable.release();
					}
				}
			}
		};
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public IContentLifecycle getLifecycleDelegate() {
		return _lifecycleDelegate;
	}

	@Override
	public boolean setLayerType(int layerType) {
		setLayerType(layerType, null);
		return true;
	}

	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
		return 0;
	}

	@Override
	public Overlay getData() {
		return _overlay;
	}

	@Override
	public DynamicContentContext getContentContext() {
		return _contentContext;
	}

	/**
	 * Taps come from the central gesture detector, so the view itself does not consume touches
	 * and swipes starting on it still turn the page.
	 */
	@Override
	public OnGestureListener getOnGestureListener() {
		return _gestureListener;
	}

	private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			togglePlay();
			return true;
		}
	};

	@Override
	public IPlayable getPlayDelegate() {
		return _playable;
	}

	/**
	 * Actions "play", "pause" and "toggle" (any other name toggles too).
	 */
	@Override
	public void executeAction(final OverlayAction action, IOverlayActionTarget.ExecutionDelegate delegate, OnEventOverlayBinding.Type eventType) {
		// delegate.done() is called right away on the calling thread, without waiting for the
		// posted action to run.
		_threadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ("play".equalsIgnoreCase(action.name)) {
					play();
				} else if ("pause".equalsIgnoreCase(action.name) || "stop".equalsIgnoreCase(action.name)) {
					_playable.pause();
				} else {
					togglePlay();
				}
			}
		});
		delegate.done();
	}

	private void togglePlay() {
		if (_playable.getPlayState() == IPlayable.PlayState.PLAYING) {
			_lifecycleDelegate.manuallyStart();
			_playable.pause();
		} else {
			_lifecycleDelegate.manuallyStart();
			play();
		}
	}

	private void play() {
		// Background sound is registered with the manager and started through the service; other
		// sound first becomes the fragment's focus content before the playable starts.
		if (_overlay.playInBackground) {
			_mediaManager.setBackgroundAudioPlayable(_playable);
			_mediaUtils.startBackgroundAudioService(_playable, "PLAY_BACKGROUND_AUDIO");
		} else {
			_mediaManager.setFocusContent(this, _collectionContext.getFragment());
			_playable.play();
		}
	}

	private void updateImage() {
		// PLAYING shows the pause picture and every other state the play picture; a missing bitmap
		// clears the image.
		final RefCountedBitmap bitmap = _playable.getPlayState() == IPlayable.PlayState.PLAYING ? _pauseBitmap : _playBitmap;
		_imageView.setImageBitmap(bitmap != null ? bitmap.getBitmap() : null);
	}

	private void loadImages() {
		// Once a load has installed a bitmap, later calls return at once; a call made while a
		// decode is still running starts another, and releaseImages below frees the older pair
		// when the newer one arrives.
		if (_playBitmap != null || _pauseBitmap != null) {
			return;
		}
		// Only the first asset of each list is used; an empty list leaves that picture null.
		final Asset playAsset = _overlay.playAssets.isEmpty() ? null : _overlay.playAssets.get(0);
		final Asset pauseAsset = _overlay.pauseAssets.isEmpty() ? null : _overlay.pauseAssets.get(0);
		_executor.execute(new Runnable() {
			@Override
			public void run() {
				// Decoding runs on the executor; the two fields are only written on the UI thread,
				// in the runnables posted here and in unloadImages.
				final RefCountedBitmap play = playAsset != null ? _bitmapFactory.decodeFile(playAsset.uri.getPath()) : null;
				final RefCountedBitmap pause = pauseAsset != null ? _bitmapFactory.decodeFile(pauseAsset.uri.getPath()) : null;
				_threadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Frees any pair installed earlier before the state check, so a newer
						// decode never leaves the previous bitmaps held.
						releaseImages();
						final IContentLifecycle.LifecycleState state = _lifecycleDelegate.getLifecycleState();
						// The state is read again because it may have changed while decoding ran;
						// then the new bitmaps are released at once and the ready state is left
						// alone.
						if (state == IContentLifecycle.LifecycleState.OUTSIDE || state == IContentLifecycle.LifecycleState.EXIT_FAR) {
							// Unloaded while decoding.
							if (play != null) {
								play.release();
							}
							if (pause != null) {
								pause.release();
							}
							return;
						}
						_playBitmap = play;
						_pauseBitmap = pause;
						updateImage();
						// FULL is set only after the pictures are shown, so the delegate can
						// announce the overlay ready once no blocker remains.
						_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
					}
				});
			}
		});
	}

	private void unloadImages() {
		_threadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_imageView.setImageBitmap(null);
				releaseImages();
			}
		});
		// The ready state drops to NONE on the calling thread, not inside the posted runnable.
		_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
	}

	private void releaseImages() {
		// Each bitmap is released once and its field cleared, so a second call does nothing.
		if (_playBitmap != null) {
			_playBitmap.release();
			_playBitmap = null;
		}
		if (_pauseBitmap != null) {
			_pauseBitmap.release();
			_pauseBitmap = null;
		}
	}
}
