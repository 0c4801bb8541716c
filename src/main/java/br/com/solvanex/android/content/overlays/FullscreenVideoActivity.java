/*
 * Plays one video overlay full screen, taking its view model from MediaPlaybackManager and writing
 * play state and seek position back into it so other views of the same overlay can continue from
 * there. onCreate builds the view and wires listeners and signals. onStart prepares the video and
 * onReady seeks to the stored position and may start playback. onStop saves progress and
 * unprepares, and onDestroy dispatches the final state when the activity is really finishing.
 * Reaching the end, a player error, the fullscreen button or another view stopping playback all
 * close the activity.
 */
package br.com.solvanex.android.content.overlays;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.analytics.VideoOverlayTracker;
import br.com.solvanex.android.articlemodel.VideoOverlay;
import br.com.solvanex.android.collectionview.model.AbstractContentViewModel;
import br.com.solvanex.android.collectionview.model.VideoOverlayViewModel;
import br.com.solvanex.android.content.MediaPlaybackManager;
import br.com.solvanex.android.content.delegates.IPlayable;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.DpsActivity;
import br.com.solvanex.android.utils.factories.ViewFactory;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Displays a full-screen video overlay.
 */
public class FullscreenVideoActivity extends DpsActivity implements CustomVideoView.OnErrorListener, CustomVideoView.OnFinishedListener, CustomVideoView.OnReadyListener {
    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    MediaPlaybackManager _mediaManager;

    @Inject
    ViewFactory _viewFactory;

    private CustomVideoView _videoView = null;
    private FullscreenCustomVideoControls _videoControls = null;
    /**
     * True until the first onReady call; only that first call may autostart a video that does not
     * play in context.
     */
    private boolean _isFirstTimeBeingReady = true;
    private VideoOverlayViewModel _videoViewModel;
    /**
     * Set on every onStart and cleared by the first automatic or user start, so start analytics
     * fire at most once per start.
     */
    private boolean _needsAnalyticsStartEvent = false;
    private VideoOverlayTracker _tracker;

    /**
     * Set when playback ends while the activity is not resumed; onResume then finishes it, and
     * compareAndSet clears the flag so it acts once.
     */
    private final AtomicBoolean _finishOnResume = new AtomicBoolean(false);

    /**
     * Null until isImmersiveModeEnabled first asks DeviceUtils, then holds the cached answer.
     */
    private Boolean _immersiveModeEnabled = null;

    public FullscreenVideoActivity() {
        // Injecting in the constructor fills the @Inject fields before onCreate reads
        // _mediaManager and _viewFactory.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _videoViewModel = _mediaManager.getFullscreenVideoOverlay();
        if (_videoViewModel == null) {
            // The activity cannot run without the overlay handed over by MediaPlaybackManager, so
            // it fails at once rather than later on a null model.
            throw new IllegalStateException("View model did not contain the video overlay");
        }

        _tracker = (VideoOverlayTracker) _videoViewModel.getTracker();

        // Lets another view of the overlay close this activity by stopping playback; see
        // _isPlayingChangedHandler.
        _videoViewModel.getIsPlayingChangedSignal().add(_isPlayingChangedHandler);

        VideoOverlay model = _videoViewModel.model;

        ViewGroup contentView = _viewFactory.createFullscreenVideoView(this);
        setContentView(contentView);

        _videoView = (CustomVideoView) contentView.findViewById(R.id.videoView);
        _videoView.setDataUri(model.uri);

        _videoView.addOnReadyListener(this);
        _videoView.addOnFinishedListener(this);
        _videoView.addOnErrorListener(this);

        _videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoOverlay videoOverlay = _videoViewModel.model;
                // Taps show or hide the controls only when the overlay allows pausing.
                if (videoOverlay.allowPause) {
                    toggleControlVisibility();
                }
            }
        });

        _videoControls = (FullscreenCustomVideoControls) contentView.findViewById(R.id.videoControls);
        _videoControls.setCustomVideoView(_videoView);
        // Controls start hidden until a tap reveals them through toggleControlVisibility.
        _videoControls.setVisibility(View.INVISIBLE);

        // Customizes video player display for full screen
        _videoControls.setFullscreenState(CustomVideoControls.FullscreenState.YES);

        _videoControls.getFullscreenClickedSignal().add(_fullscreenButtonClickedHandler);
        _videoControls.getTogglePlayClickedSignal().add(_togglePlayButtonClickedHandler);

        // A stored seek time equal to the finished position means the video last ran to its end,
        // so the model is reset and playback starts over.
        if (_videoViewModel.getSeekTime() == _videoViewModel.getFinishedSeekTime()) {
            _videoViewModel.reset();
        }

        getDeviceFlippedSignal().add(_deviceFlippedHandler);
    }

    @Override
    public void onReady() {
        adjustVideoControlsPositionInImmersiveMode();

        int seekTime = _videoViewModel.getSeekTime();

        _videoView.seekTo(seekTime, true);
        _videoControls.setSeekBarProgress(seekTime);

        // Example: an in-context overlay that was paused inline stays paused here, while a
        // non-in-context one autostarts on the first ready but not after later re-prepares.
        if (_videoViewModel.isPlaying() || (!_videoViewModel.model.playInContext && _isFirstTimeBeingReady)) {
            _needsAnalyticsStartEvent = false;

            // Non-in-context videos open their tracking here; in-context ones continue a session
            // begun elsewhere, so only a resume is reported.
            if (!_videoViewModel.model.playInContext) {
                _tracker.trackVideoStart(_videoView.getDuration(), _videoView.getProgress());
            } else {
                _tracker.trackVideoResume(_videoView.getProgress());
            }

            _videoView.play();
        }

        _isFirstTimeBeingReady = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        adjustVideoControlsPositionInImmersiveMode();
    }

    @Override
    public void onFinishedPlaying() {
        _tracker.trackVideoStop(_videoView.getProgress());
        _tracker.trackStop();

        // Stores where playback ended so a later onCreate sees seekTime equal to it and resets.
        _videoViewModel.setFinishedSeekTime(_videoView.getProgress());
        _videoViewModel.reset();
        // Finishing while not resumed is deferred to onResume through _finishOnResume.
        if (isActivityResumed()) {
            finish();
        } else {
            _finishOnResume.set(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        _needsAnalyticsStartEvent = true;
        // onStop unprepares the video, so every start prepares it again; onReady then restores the
        // seek position.
        _videoView.prepare();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (_finishOnResume.compareAndSet(true, false)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only a real finish dispatches; a destroy for a configuration change keeps the state
        // local because the activity is recreated.
        if (isFinishing()) {
            // Dispatches the current play state and seek time to the other views of this overlay.
            _videoViewModel.setPlaying(_videoViewModel.isPlaying(), _videoView, AbstractContentViewModel.DispatchChange.YES);
            _videoViewModel.setSeekTime(_videoViewModel.getSeekTime(), _videoView, AbstractContentViewModel.DispatchChange.YES);

            // In-context overlays leave tracking open for the inline view that continues playback.
            if (!_videoViewModel.model.playInContext) {
                _tracker.trackVideoStop(_videoView.getProgress());
                _tracker.trackStop();
            }
        }

        _videoView.close();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation resources turn off the exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent rebuilds the activity, so onCreate reloads the current overlay from
        // MediaPlaybackManager.
        recreate();
    }

    @Override
    public void onError(MediaPlayer mp, int what, int extra) {
        DpsLog.e(DpsLogCategory.VIDEO, "An error occured while rendering fullscreen video (what=%d, extra=%d).", what, extra);
        // An error is handled like reaching the end: tracking stops, the model resets and the
        // activity closes.
        onFinishedPlaying();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = super.dispatchTouchEvent(ev);

        // The event is dispatched first; then, while controls are visible, a finger down stops the
        // auto-hide timer and lifting it restarts it, so controls stay up during interaction.
        if (_videoControls.getVisibility() == View.VISIBLE) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                _videoControls.setHideTimerEnabled(false);
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                _videoControls.setHideTimerEnabled(true);
            }
        }

        return result;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Progress is read only from a prepared video and is stored without dispatching to other
        // views.
        if (_videoView.isPrepared()) {
            _videoViewModel.setSeekTime(_videoView.getProgress(), _videoView, AbstractContentViewModel.DispatchChange.NO);

            // Across a configuration change or finish the real playing state is kept so onReady or
            // other views can resume; going to the background records paused.
            if (isChangingConfigurations() || isFinishing()) {
                _videoViewModel.setPlaying(_videoView.getState() == CustomVideoView.State.PLAYING, _videoView, AbstractContentViewModel.DispatchChange.NO);
            } else {
                _videoViewModel.setPlaying(false, _videoView, AbstractContentViewModel.DispatchChange.NO);
            }
        }

        if (_videoView.getState() == CustomVideoView.State.PLAYING) {
            _tracker.trackVideoPause(_videoView.getProgress());
            _videoView.pause();
        }

        _videoView.unprepare();

        // Backgrounding ends the tracking session; configuration changes and finishes leave that
        // to onReady or onDestroy.
        if (!isChangingConfigurations() && !isFinishing()) {
            _tracker.trackVideoStop(_videoView.getProgress());
            _tracker.trackStop();
        }
    }

    private Signal.Handler<Void> _fullscreenButtonClickedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            finish();
        }
    };

    private final Signal.Handler<Object> _isPlayingChangedHandler = new Signal.Handler<Object>() {
        @Override
        public void onDispatch(Object sender) {
            // Changes made by this view itself are ignored; a stop coming from another view of the
            // overlay closes the player.
            if (sender != _videoView && !_videoViewModel.isPlaying()) {
                _videoView.close();
                finish();
            }
        }
    };

    private final Signal.Handler<IPlayable.PlayState> _togglePlayButtonClickedHandler = new Signal.Handler<IPlayable.PlayState>() {
        @Override
        public void onDispatch(IPlayable.PlayState data) {
            switch (data) {
                case PLAYING:
                    // The first user play after onStart also opens tracking, because onReady did
                    // not autostart in that case.
                    if (_needsAnalyticsStartEvent) {
                        _needsAnalyticsStartEvent = false;
                        _tracker.trackStart(false);
                        _tracker.trackVideoStart(_videoView.getDuration(), _videoView.getProgress());
                    }
                    _tracker.trackVideoResume(_videoView.getProgress());
                    _videoView.play();
                    break;
                case PAUSED:
                    _tracker.trackVideoPause(_videoView.getProgress());
                    _videoView.pause();
                    break;
                default:
                    // The toggle button is expected to send only PLAYING or PAUSED.
                    throw new IllegalArgumentException("Unexpected play state: " + data);
            }
        }
    };

    private final Signal.Handler<Void> _deviceFlippedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            adjustVideoControlsPositionInImmersiveMode();
        }
    };

    private void toggleControlVisibility() {
        _tracker.trackStart(false);
        // Hiding disables the timer first so it cannot fire on hidden controls; showing enables it
        // so they hide again on their own.
        if (_videoControls.getVisibility() == View.VISIBLE) {
            _videoControls.setHideTimerEnabled(false);

            _videoControls.setVisibility(View.INVISIBLE);
        } else {
            _videoControls.setVisibility(View.VISIBLE);
            _videoControls.setHideTimerEnabled(true);
        }
    }

    @SuppressLint("NewApi")
    private void adjustVideoControlsPositionInImmersiveMode() {
        if (!isImmersiveModeEnabled()) {
            return;
        }

        // The real size includes the area behind the soft navigation bar, which immersive mode
        // draws over.
        Point deviceScreenSize = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(deviceScreenSize);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, _videoControls.getHeight());
        // Example: a 1920 px tall display and 120 px controls give topMargin 1800; a 96 px bottom
        // bar then moves it to 1704.
        params.topMargin = deviceScreenSize.y - _videoControls.getHeight();

        // A side bar instead keeps the controls at the bottom and insets them by margins on that
        // side.
        switch (_deviceUtils.getSoftNavigationBarPosition(this)) {
            case BOTTOM:
                params.topMargin -= _deviceUtils.getSoftNavigationBarHeightInActivity(this);
                break;
            case RIGHT:
                params.leftMargin = 0;
                params.rightMargin = _deviceUtils.getSoftNavigationBarWidthInActivity(this);
                break;
            case LEFT:
                params.leftMargin = _deviceUtils.getSoftNavigationBarWidthInActivity(this);
                params.rightMargin = 0;
                break;
        }

        _videoControls.setLayoutParams(params);
    }

    private boolean isImmersiveModeEnabled() {
        if (_immersiveModeEnabled == null) {
            // Asked once and cached, so rotations and later ready events reuse the same answer.
            _immersiveModeEnabled = _deviceUtils.isImmersiveModeEnabled(this);
        }
        return _immersiveModeEnabled;
    }
}
