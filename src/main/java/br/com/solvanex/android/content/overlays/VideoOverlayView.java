/*
 * Plays a video overlay inside the page, with controls, taps and overlay actions to start and
 * pause it, and fullscreen on demand. Position and playing state live in a shared view model:
 * in-page changes write to it without dispatch, while the two handlers react to writes from other
 * senders, such as the fullscreen screen. The lifecycle delegate drives loading: IN_VIEW and NEAR
 * keep the video loaded (NEAR paused), every other state unloads it after saving the position. The
 * play delegate lets the media manager play, pause, release or reset it, each step posted to the
 * UI thread.
 */
package br.com.solvanex.android.content.overlays;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.analytics.VideoOverlayTracker;
import br.com.solvanex.android.articlemodel.OnEventOverlayBinding;
import br.com.solvanex.android.articlemodel.Overlay;
import br.com.solvanex.android.articlemodel.OverlayAction;
import br.com.solvanex.android.articlemodel.VideoOverlay;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.collectionview.DynamicContentContext;
import br.com.solvanex.android.collectionview.gesture.HasOnGestureListener;
import br.com.solvanex.android.collectionview.gesture.OnGestureListener;
import br.com.solvanex.android.collectionview.model.AbstractContentViewModel;
import br.com.solvanex.android.collectionview.model.VideoOverlayViewModel;
import br.com.solvanex.android.content.IPlayableContent;
import br.com.solvanex.android.content.MediaPlaybackManager;
import br.com.solvanex.android.content.delegates.IContentLifecycle;
import br.com.solvanex.android.content.delegates.IPlayable;
import br.com.solvanex.android.content.overlays.binding.IOverlayActionTarget;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;
import br.com.solvanex.android.utils.factories.ViewFactory;

import javax.inject.Inject;

/**
 * A video overlay in the page. Its state (position, playing) lives in the view model it shares
 * with the fullscreen screen: going fullscreen hands the model to the media manager and starts
 * FullscreenVideoActivity, which writes the state back when it closes. Videos not meant to play
 * in the page always play fullscreen.
 */
public class VideoOverlayView extends RelativeLayout implements IOverlayView, IPlayableContent, IOverlayActionTarget, HasOnGestureListener {

	@Inject ViewFactory _viewFactory;
	@Inject MediaPlaybackManager _mediaManager;
	@Inject ThreadUtils _threadUtils;
	@Inject BackgroundExecutor _executor;

	private final CollectionContext _collectionContext;
	private final DynamicContentContext _contentContext;
	private final VideoOverlayViewModel _viewModel;
	private final VideoOverlay _overlay;
	private final VideoOverlayTracker _tracker;
	private final CustomVideoView _videoView;
	private final CustomVideoControls _videoControls;
	private final OverlayLifecycleDelegate _lifecycleDelegate;
	/**
	 * Set by the media manager through the play delegate; null until then, and notifyPlayState
	 * does nothing while it is null.
	 */
	private IPlayable.OnPlayStateChangedListener _playStateListener = null;

	public VideoOverlayView(CollectionContext collectionContext, DynamicContentContext contentContext, VideoOverlayViewModel viewModel,
			SignalFactory signalFactory) {
		super(collectionContext.getActivity());
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_collectionContext = collectionContext;
		_contentContext = contentContext;
		_viewModel = viewModel;
		_overlay = viewModel.model;
		_tracker = (VideoOverlayTracker) viewModel.getTracker();
		_viewFactory.inflateVideoOverlayView(collectionContext.getActivity(), this);
		_videoView = (CustomVideoView) findViewById(R.id.videoView);
		_videoControls = (CustomVideoControls) findViewById(R.id.videoControls);
		_videoView.setDataUri(_overlay.uri);
		_videoControls.setCustomVideoView(_videoView);
		_videoControls.setFullscreenState(CustomVideoControls.FullscreenState.NO);
		// Controls start visible only when the overlay shows them by default and pausing is
		// allowed.
		_videoControls.setVisibility(_overlay.showControlsByDefault && _overlay.allowPause ? View.VISIBLE : View.INVISIBLE);
		if (_overlay.contentDescriptionForAutomation != null) {
			setContentDescription(_overlay.contentDescriptionForAutomation);
		}

		_videoView.addOnReadyListener(new CustomVideoView.OnReadyListener() {
			@Override
			public void onReady() {
				// Once the video is ready it resumes at the model's position, e.g. after an unload
				// or a return from fullscreen.
				_videoView.seekTo(_viewModel.getSeekTime(), true);
				_videoControls.setSeekBarProgress(_viewModel.getSeekTime());
			}
		});
		_videoView.addOnFinishedListener(new CustomVideoView.OnFinishedListener() {
			@Override
			public void onFinishedPlaying() {
				_tracker.trackVideoStop(_videoView.getProgress());
				_tracker.trackStop();
				// The finish position is recorded before the model is reset, then listeners hear
				// STOPPED.
				_viewModel.setFinishedSeekTime(_videoView.getProgress());
				_viewModel.reset();
				notifyPlayState(IPlayable.PlayState.STOPPED);
			}
		});
		_videoView.addOnErrorListener(new CustomVideoView.OnErrorListener() {
			@Override
			public void onError(android.media.MediaPlayer mp, int what, int extra) {
				// On a playback error the model is reset and the video closed, so the next play
				// starts over.
				_viewModel.reset();
				_videoView.close();
				notifyPlayState(IPlayable.PlayState.STOPPED);
			}
		});
		_videoControls.getTogglePlayClickedSignal().add(new Signal.Handler<IPlayable.PlayState>() {
			@Override
			public void onDispatch(IPlayable.PlayState data) {
				if (data == IPlayable.PlayState.PLAYING) {
					// manuallyStart is called before each user-asked play, as in the tap and
					// action paths below.
					_lifecycleDelegate.manuallyStart();
					startPlayback(false);
				} else {
					pausePlayback();
				}
			}
		});
		_videoControls.getFullscreenClickedSignal().add(new Signal.Handler<Void>() {
			@Override
			public void onDispatch(Void data) {
				// Passes whether the video was playing, so fullscreen goes on playing only in that
				// case.
				goFullscreen(_videoView.getState() == CustomVideoView.State.PLAYING);
			}
		});
		// The fullscreen screen writes its state back into the model when it closes.
		_viewModel.getSeekTimeChangedSignal().add(_seekTimeChangedHandler);
		// Both handlers stay on the model until EXIT_FAR removes them.
		_viewModel.getIsPlayingChangedSignal().add(_isPlayingChangedHandler);

		_lifecycleDelegate = new OverlayLifecycleDelegate(this, collectionContext.getOverlayBindingActionService(), _overlay.autoStart,
				_overlay.autoStartDelayMs, collectionContext, _executor, signalFactory) {
			@Override
			public void onAutoStart() {
				// Work that touches the video view is posted through runOnUiThread so it runs on
				// the UI thread.
				_threadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startPlayback(true);
					}
				});
			}

			@Override
			public void onUnfocus() {
				super.onUnfocus();
				_threadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pausePlayback();
					}
				});
			}

			@Override
			protected void onLifecycleStateChanged(final IContentLifecycle.LifecycleState previous, final IContentLifecycle.LifecycleState current) {
				_threadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// IN_VIEW and NEAR keep the video loaded and mark it FULL; NEAR also
						// pauses it.
						if (current == IContentLifecycle.LifecycleState.IN_VIEW || current == IContentLifecycle.LifecycleState.NEAR) {
							setReadyState(IContentLifecycle.ReadyState.FULL);
							if (current == IContentLifecycle.LifecycleState.NEAR) {
								pausePlayback();
							}
						} else {
							// Any other state unloads the video, saving its position in the model
							// first.
							unloadVideo();
							if (current == IContentLifecycle.LifecycleState.EXIT_FAR) {
								// At EXIT_FAR the handlers leave the model, so its later changes
								// no longer reach this view.
								_viewModel.getSeekTimeChangedSignal().remove(_seekTimeChangedHandler);
								_viewModel.getIsPlayingChangedSignal().remove(_isPlayingChangedHandler);
							}
						}
					}
				});
			}
		};
	}

	private final Signal.Handler<CustomVideoView> _seekTimeChangedHandler = new Signal.Handler<CustomVideoView>() {
		@Override
		public void onDispatch(CustomVideoView sender) {
			// Writes made by this video view are skipped; other senders' positions are applied
			// here.
			if (sender != _videoView) {
				_videoView.seekTo(_viewModel.getSeekTime(), true);
				_videoControls.setSeekBarProgress(_viewModel.getSeekTime());
			}
		}
	};

	private final Signal.Handler<Object> _isPlayingChangedHandler = new Signal.Handler<Object>() {
		@Override
		public void onDispatch(Object sender) {
			// Changes made by this view or its video view are skipped, so only outside writes act.
			if (sender == _videoView || sender == VideoOverlayView.this) {
				return;
			}
			// Back from fullscreen: go on in the page only if it is shown and meant to play here.
			if (_viewModel.isPlaying() && _overlay.playInContext
					&& _lifecycleDelegate.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW) {
				_mediaManager.setFocusContent(VideoOverlayView.this, _collectionContext.getFragment());
				_videoView.play();
				notifyPlayState(IPlayable.PlayState.PLAYING);
			} else {
				_videoView.pause();
				notifyPlayState(IPlayable.PlayState.PAUSED);
			}
		}
	};

	private void startPlayback(boolean autoStarted) {
		// Videos not meant to play here are tracked as started, then handed to fullscreen.
		if (!_overlay.playInContext) {
			_tracker.trackStart(autoStarted);
			goFullscreen(true);
			return;
		}
		// Takes the media focus before playing.
		_mediaManager.setFocusContent(this, _collectionContext.getFragment());
		_tracker.trackStart(autoStarted);
		_tracker.trackVideoStart(_videoView.getDuration(), _videoView.getProgress());
		_videoView.play();
		// Written with this as sender and DispatchChange.NO, so the play-state handler leaves it
		// alone.
		_viewModel.setPlaying(true, this, AbstractContentViewModel.DispatchChange.NO);
		notifyPlayState(IPlayable.PlayState.PLAYING);
	}

	private void pausePlayback() {
		// Does nothing unless playing; otherwise the position is saved in the model before
		// listeners hear PAUSED.
		if (_videoView.getState() == CustomVideoView.State.PLAYING) {
			_tracker.trackVideoPause(_videoView.getProgress());
			_videoView.pause();
			_viewModel.setSeekTime(_videoView.getProgress(), _videoView, AbstractContentViewModel.DispatchChange.NO);
			_viewModel.setPlaying(false, this, AbstractContentViewModel.DispatchChange.NO);
			notifyPlayState(IPlayable.PlayState.PAUSED);
		}
	}

	/**
	 * Hands the state to the fullscreen screen; it plays on there if playing is true.
	 */
	private void goFullscreen(boolean playing) {
		final Activity activity = _collectionContext.getActivity();
		// With no activity, or one that is finishing, nothing changes.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// The position is read only from a prepared video; otherwise the model keeps its last seek
		// time.
		if (_videoView.isPrepared()) {
			_viewModel.setSeekTime(_videoView.getProgress(), _videoView, AbstractContentViewModel.DispatchChange.NO);
		}
		_videoView.pause();
		_viewModel.setPlaying(playing, this, AbstractContentViewModel.DispatchChange.NO);
		// The model goes to the media manager before the activity starts, so the fullscreen screen
		// can pick it up.
		_mediaManager.setFullscreenVideoOverlay(_viewModel);
		final Intent intent = new Intent(activity, FullscreenVideoActivity.class);
		activity.startActivity(intent);
		// Zero animations make the change to fullscreen instant.
		activity.overridePendingTransition(0, 0);
	}

	private void unloadVideo() {
		if (_videoView.isPrepared()) {
			_viewModel.setSeekTime(_videoView.getProgress(), _videoView, AbstractContentViewModel.DispatchChange.NO);
		}
		// Stop is tracked only when the video was playing as it unloads.
		if (_videoView.getState() == CustomVideoView.State.PLAYING) {
			_tracker.trackVideoStop(_videoView.getProgress());
			_tracker.trackStop();
		}
		_videoView.unprepare();
		_viewModel.setPlaying(false, this, AbstractContentViewModel.DispatchChange.NO);
	}

	private void notifyPlayState(IPlayable.PlayState state) {
		// Read once into a local, so the null check and the call use the same listener.
		final IPlayable.OnPlayStateChangedListener listener = _playStateListener;
		if (listener != null) {
			listener.onPlayStateChange(this, state);
		}
	}

	/**
	 * Lets the media manager stop this video when another content takes the focus.
	 */
	private final IPlayable _playDelegate = new IPlayable() {
		@Override
		public void setOnPlayStateChangedListener(OnPlayStateChangedListener listener) {
			_playStateListener = listener;
		}

		@Override
		public PlayState getPlayState() {
			switch (_videoView.getState()) {
				case PLAYING:
					return PlayState.PLAYING;
				case PAUSED:
					return PlayState.PAUSED;
				default:
					// Any state other than playing or paused counts as STOPPED.
					return PlayState.STOPPED;
			}
		}

		@Override
		public void play() {
			_threadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					startPlayback(false);
				}
			});
		}

		@Override
		public void pause() {
			_threadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pausePlayback();
				}
			});
		}

		@Override
		public void release() {
			_threadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					unloadVideo();
				}
			});
		}

		@Override
		public void reset() {
			_threadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Rewinds to 0 and resets the model, leaving the video paused.
					_videoView.pause();
					_videoView.seekTo(0, false);
					_viewModel.reset();
				}
			});
		}
	};

	@Override
	public IPlayable getPlayDelegate() {
		return _playDelegate;
	}

	/**
	 * Actions: play, pause / stop, toggle.
	 */
	@Override
	public void executeAction(final OverlayAction action, IOverlayActionTarget.ExecutionDelegate delegate,
			OnEventOverlayBinding.Type eventType) {
		_threadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null name becomes empty and matches nothing; names match case-insensitively,
				// and others are ignored.
				final String name = action.name != null ? action.name : "";
				if ("play".equalsIgnoreCase(name)) {
					_lifecycleDelegate.manuallyStart();
					startPlayback(false);
				} else if ("pause".equalsIgnoreCase(name) || "stop".equalsIgnoreCase(name)) {
					pausePlayback();
				} else if ("toggle".equalsIgnoreCase(name)) {
					if (_videoView.getState() == CustomVideoView.State.PLAYING) {
						pausePlayback();
					} else {
						_lifecycleDelegate.manuallyStart();
						startPlayback(false);
					}
				}
			}
		});
		// done is called straight away, before the posted action has run.
		delegate.done();
	}

	@Override
	public OnGestureListener getOnGestureListener() {
		return _gestureListener;
	}

	/**
	 * A tap shows or hides the controls (pausable videos), or starts a video that has none.
	 */
	private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Without pausing, a tap only starts a stopped video; a playing one ignores taps.
			if (!_overlay.allowPause) {
				if (_videoView.getState() != CustomVideoView.State.PLAYING) {
					_lifecycleDelegate.manuallyStart();
					startPlayback(false);
				}
				return true;
			}
			if (_videoControls.getVisibility() == View.VISIBLE) {
				_videoControls.setHideTimerEnabled(false);
				_videoControls.setVisibility(View.INVISIBLE);
			} else {
				_videoControls.setVisibility(View.VISIBLE);
				// The hide timer runs only while playing, so controls stay up over a paused video.
				_videoControls.setHideTimerEnabled(_videoView.getState() == CustomVideoView.State.PLAYING);
			}
			return true;
		}
	};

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
		// Always reports 0, unlike the frame views, which sum their children.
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
}
