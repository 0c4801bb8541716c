package br.com.solvanex.android.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.view.KeyEvent;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.articlemodel.AudioOverlay;
import br.com.solvanex.android.collectionview.CollectionFragment;
import br.com.solvanex.android.collectionview.model.VideoOverlayViewModel;
import br.com.solvanex.android.content.delegates.IPlayable;
import br.com.solvanex.android.content.overlays.AudioPlayable;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.utils.MediaUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Class to manage media content playback.
 * 
 */
@Singleton
public class MediaPlaybackManager extends BroadcastReceiver {
	
	@Inject MediaUtils _mediaUtils;
	
	/**
	 * Static, so the background audio is shared by every instance, not only the injected
	 * singleton.
	 */
	private static AudioPlayable _backgroundAudioPlayable = null;
	private VideoOverlayViewModel _fullscreenVideoOverlay = null;
	private IPlayableContent _foregroundPlayable = null;
	private RemoteControlClient _backgroundAudioRemoteControlClient = null;
	private CollectionFragment _fragment = null;
	
	@Inject
	public MediaPlaybackManager() {
		// Without an application the graph is unavailable, and _mediaUtils stays unset until it is
		// injected from outside.
		if (MainApplication.getApplication() != null) {
			// Get additional dependencies
			MainApplication.getApplication().getApplicationGraph().inject(this);
		}
	}
	
	/**
	 * 
	 * Sets the VideoOverlayViewModel that is being played in fullscreen
	 *  
	 * @param viewModel the fullscreen video overlay view model.
	 */
	public synchronized void setFullscreenVideoOverlay(VideoOverlayViewModel viewModel) {
		_fullscreenVideoOverlay = viewModel;
	}
	
	/**
	 * Gets the fullscreen VideoOverlayViewModel.
	 * 
	 * @return VideoOverlayViewModel object if there is one fullscreen,
     *      null otherwise.
	 */
	public synchronized VideoOverlayViewModel getFullscreenVideoOverlay() {
		return _fullscreenVideoOverlay;
	}
	
	/**
	 * Sets the focused IPlayableContent for this MediaPlaybackManager.
	 * 
	 * @param focusContent the focused IPlayableContent.
	 * @param fragment the collection fragment containing the content.
	 */
	public void setFocusContent(IPlayableContent focusContent, final CollectionFragment fragment) {
		if (_foregroundPlayable != focusContent) {
			// Changing focus always stops the current foreground playable. Background audio is
			// stopped only when a new focus is set, not when focus is cleared.
			stopPlayables(focusContent != null, true);
			_foregroundPlayable = focusContent;
			
			// The stopped-signal handler follows the fragment. It is removed from the old fragment
			// before being added to the new one.
			if (_fragment != fragment) {
				if (_fragment != null) {
					_fragment.getStoppedSignal().remove(_fragmentPausedHandler);
				}
				
				_fragment = fragment;
				if (fragment != null) {
					_fragment.getStoppedSignal().add(_fragmentPausedHandler);
				}
			}
		}
	}
	
	/**
	 * Sets the background audio playable for this MediaPlaybackManager.
	 *
	 * @param backgroundAudioPlayable the {@link AudioPlayable} to register as the new background audio. If the
	 * 	value is null, the current background audio will stop and be unregistered.
	 */
	public void setBackgroundAudioPlayable (AudioPlayable backgroundAudioPlayable) {
		if (_backgroundAudioPlayable != backgroundAudioPlayable) {
			// Always stops the old background audio. The foreground is stopped only when new
			// background audio is being registered.
			stopPlayables(true, backgroundAudioPlayable != null);
			
			if (_backgroundAudioPlayable != null) {
				// Detaches first so the old playable no longer calls the listener.
				_backgroundAudioPlayable.getPlayDelegate().setOnPlayStateChangedListener(null);
			}
			_backgroundAudioPlayable = backgroundAudioPlayable;
			
			if(_backgroundAudioPlayable != null) {
				_backgroundAudioPlayable.getPlayDelegate().setOnPlayStateChangedListener(_backgroundAudioPlayStateListener);
			
				// Inform the observer what the current status is.
				_backgroundAudioPlayStateListener.onPlayStateChange(_backgroundAudioPlayable,
						_backgroundAudioPlayable.getPlayDelegate().getPlayState());
			}
		}
		
		// Runs on every call with a background playable, even the same one, so the remote control
		// client and its metadata are refreshed each time. The argument equals the field here
		// either way.
		if (_backgroundAudioPlayable != null) {
			_backgroundAudioRemoteControlClient = _mediaUtils.registerRemoteControlClient(this);
			final String displaySubtext = backgroundAudioPlayable.getDisplaySubtext();
			// The subtext fills album, author and artist alike.
			final RemoteControlClient.MetadataEditor metadataEditor 
					= _backgroundAudioRemoteControlClient.editMetadata(true)
				.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, backgroundAudioPlayable.getDisplayTitle())
				.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, displaySubtext)
				.putString(MediaMetadataRetriever.METADATA_KEY_AUTHOR, displaySubtext)
				.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, displaySubtext)
				.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, backgroundAudioPlayable.getDuration());
			
			metadataEditor.apply();
			_backgroundAudioRemoteControlClient.setPlaybackState(
					_backgroundAudioPlayable.getPlayDelegate().getPlayState() == IPlayable.PlayState.PLAYING
					? RemoteControlClient.PLAYSTATE_PLAYING : RemoteControlClient.PLAYSTATE_PAUSED);
		} else if (_backgroundAudioRemoteControlClient != null) {
			// The client is released only once no background audio remains.
			_mediaUtils.unregisterRemoteControlClient(_backgroundAudioRemoteControlClient);
			_backgroundAudioRemoteControlClient = null;
		}
	}
	
	/**
	 * Stop one or both playables.
	 * 
	 * @param stopBackground true if the background playable should be stopped.
	 * @param stopForeground true if the foreground playable should be stopped.
	 */
	private void stopPlayables(boolean stopBackground, boolean stopForeground) {
		// Pause comes before release. The background field is not cleared here; callers reassign
		// it.
		if(_backgroundAudioPlayable != null && stopBackground) {
			_backgroundAudioPlayable.getPlayDelegate().pause();
			_backgroundAudioPlayable.getPlayDelegate().release();
		}
		
		if(_foregroundPlayable != null && stopForeground) {
			_foregroundPlayable.getPlayDelegate().pause();
			_foregroundPlayable.getPlayDelegate().release();
			_foregroundPlayable = null;
		}
	}
	
	/**
	 * Gets the focus content played by this MediaPlaybackManager.
	 * 
	 * @return IPlayableContent object if there is one set as focus,
	 *     null otherwise.
	 */
	public IPlayableContent getFocusContent() {
		return _foregroundPlayable;
	}
	
	/**
	 * Gets the background audio.
	 * 
	 * @return AudioPlayable object if one is set, null otherwise.
	 */
	public AudioPlayable getBackgroundAudioPlayable() {
		return _backgroundAudioPlayable;
	}
	
	/**
	 * Resets and releases the focused playable after the focus entity has changed.
	 */
	public void onFocusEntityChanged() {
		// Uses reset rather than pause, then releases and drops the reference.
		if (_foregroundPlayable != null) {
			_foregroundPlayable.getPlayDelegate().reset();
			_foregroundPlayable.getPlayDelegate().release();
			_foregroundPlayable = null;
		}
	}
	
	
	private final IPlayable.OnPlayStateChangedListener _backgroundAudioPlayStateListener =
			new IPlayable.OnPlayStateChangedListener() {
		
		@Override
		public void onPlayStateChange(IPlayableContent playable, IPlayable.PlayState playState) {
			// Callbacks from any playable other than the current background audio are ignored.
			if (_backgroundAudioPlayable == playable ) {
				_mediaUtils.startBackgroundAudioService(_backgroundAudioPlayable,
						"UPDATE_BACKGROUND_AUDIO_NOTIFICATION");
				
				// Any state other than PLAYING is shown as paused.
				if (_backgroundAudioRemoteControlClient != null) {
					_backgroundAudioRemoteControlClient.setPlaybackState(
							playState == IPlayable.PlayState.PLAYING ? RemoteControlClient.PLAYSTATE_PLAYING
							: RemoteControlClient.PLAYSTATE_PAUSED);
				}
			}
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		final KeyEvent keyEvent = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		// When output becomes noisy, foreground audio is paused only if it is an AudioPlayable.
		// Background audio is paused too.
		if(AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
			if(_foregroundPlayable instanceof AudioPlayable) {
				final IPlayable playable = _foregroundPlayable.getPlayDelegate();
				final AudioOverlay overlay = ((AudioPlayable)_foregroundPlayable).getAudioOverlay();
				DpsLog.d (DpsLogCategory.AUDIO, "Received ACTION_AUDIO_BECOMING_NOISY event. Audio output may have changed. Pausing foreground audio. %s", overlay.id);
				playable.pause();
			}
			if(_backgroundAudioPlayable != null) {
				DpsLog.d (DpsLogCategory.AUDIO, "Received ACTION_AUDIO_BECOMING_NOISY event. Audio output may have changed. Pausing background audio. %s",
						_backgroundAudioPlayable.getAudioOverlay().id);
				_backgroundAudioPlayable.getPlayDelegate().pause();
			}
		} else if(Intent.ACTION_MEDIA_BUTTON.equals(action) &&
				_backgroundAudioPlayable != null &&
				keyEvent.getAction() == KeyEvent.ACTION_UP) {
			// Only key releases act, and only while background audio exists, so one press triggers
			// one action. Unlisted key codes are ignored.
			String dpsAction = null;
			switch(keyEvent.getKeyCode()) {
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				case KeyEvent.KEYCODE_HEADSETHOOK:
					dpsAction = "TOGGLE_BACKGROUND_AUDIO";
					break;
				case KeyEvent.KEYCODE_MEDIA_PLAY:
					dpsAction = "PLAY_BACKGROUND_AUDIO";
					break;
				case KeyEvent.KEYCODE_MEDIA_PAUSE:
					dpsAction = "PAUSE_BACKGROUND_AUDIO";
					break;
				case KeyEvent.KEYCODE_MEDIA_STOP:
					dpsAction = "STOP_BACKGROUND_AUDIO";
					break;
				default:
					break;
			}
			
			if(dpsAction != null) {
				_mediaUtils.startBackgroundAudioService(_backgroundAudioPlayable, dpsAction);
			}
		}
	}
	
	private final Signal.Handler<Void> _fragmentPausedHandler = new Signal.Handler<Void>() {
		@Override
		public void onDispatch(final Void data) {
			// If the activity supporting this fragment is stopped and not in the process of 
			// changing configurations, stop playback and release resources.
			if (_fragment.getActivity() != null && 
					!_fragment.getActivity().isChangingConfigurations() &&
					_foregroundPlayable != null) {
				// Playback stops only on a real stop, not on a configuration change.
				_foregroundPlayable.getPlayDelegate().pause();
				_foregroundPlayable.getPlayDelegate().release();
				
				// The reference survives the release unless the activity is finishing.
				if (_fragment.getActivity().isFinishing()) {
					_foregroundPlayable = null;
				}
			}
		}
	};
}
