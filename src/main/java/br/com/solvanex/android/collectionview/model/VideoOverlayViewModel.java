package br.com.solvanex.android.collectionview.model;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.analytics.OverlayTracker;
import br.com.solvanex.android.analytics.VideoOverlayTracker;
import br.com.solvanex.android.articlemodel.VideoOverlay;
import br.com.solvanex.android.content.overlays.CustomVideoView;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.DynamicContent;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.signal.SignalFactory;

/**
 * View model holding the playback state of a video overlay.
 */
public class VideoOverlayViewModel extends AbstractContentViewModel<VideoOverlay> {

    /**
     * The position of the video included in this model
     */
    private int _seekTime = 0;

    /**
     * Unique flag of the video state
     */
    private boolean _isPlaying = false;

    /**
     * Used to define where are we when the video has finished playing
     */
    private int _finishedPlayingSeekTime = -1;

    /**
     * Signal used to notify any registered listener
     * that the seek time of the video changed.
     */
    private final SignalFactory.SignalImpl<CustomVideoView> _seekTimeChangedSignal
            = _signalFactory.createSignal();

    /**
     * Signal used to notify any registered listener
     * that the play state of the video changed.
     * <p/>
     * This signal does not dispatch the next state of the video,
     * only the sender of the change.
     */
    private final SignalFactory.SignalImpl<Object> _isPlayingChangedSignal
            = _signalFactory.createSignal();

    /**
     * Tracker of the different stats of the instance
     */
    private VideoOverlayTracker _tracker;

    /**
     * The super constructor injects _signalFactory before the signal fields above are initialized.
     * Moving those initializers ahead of it would leave them reading a null factory.
     */
    public VideoOverlayViewModel(VideoOverlay overlay, DynamicContent dynamicContent,
                                 CollectionElement collectionElement) {
        super(overlay, dynamicContent);
        MainApplication.getApplication().getApplicationGraph().inject(this);

        // dynamicContent must be an Article or null, otherwise the cast throws ClassCastException.
        _tracker = new VideoOverlayTracker(overlay, (Article) dynamicContent, collectionElement);
    }

    /**
     * Get the signal used to notify of the seek time
     * change occurring on the content of this model.
     *
     * @return The seek time signal
     */
    public SignalFactory.SignalImpl<CustomVideoView> getSeekTimeChangedSignal() {
        return _seekTimeChangedSignal;
    }

    /**
     * Set the seek time of the video,
     *
     * @param seekTime The time of the video position to set.
     * @param sender The object to which the event is associated.
     * @param dispatchChange Whether to dispatch the change to the registered listeners.
     */
    public void setSeekTime(int seekTime, CustomVideoView sender, DispatchChange dispatchChange) {
        // The lock covers only the write. Listeners run after it is released, so they may call
        // getSeekTime without waiting on this writer.
        _writeLock.lock();
        try {
            _seekTime = seekTime;
        } finally {
            _writeLock.unlock();
        }
        // Only YES dispatches. NO and null both skip the notification.
        if (dispatchChange == DispatchChange.YES) {
            _seekTimeChangedSignal.dispatch(sender);
        }
    }

    /**
     * Get the current seek time.
     *
     * @return The current seek time.
     */
    public int getSeekTime() {
        _readLock.lock();
        try {
            return _seekTime;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Gets the signal notifying changes of the playing state.
     *
     * @return The signal linked to the playing state of the video.
     */
    public SignalFactory.SignalImpl<Object> getIsPlayingChangedSignal() {
        return _isPlayingChangedSignal;
    }

    /**
     * Set/Unset the playing state of the model.
     *
     * @param isPlaying      The value to set indicating the video is playing.
     * @param sender         The object which updated the model
     * @param dispatchChange Whether to dispatch the change to the registered listeners.
     */
    public void setPlaying(boolean isPlaying, Object sender, DispatchChange dispatchChange) {
        _writeLock.lock();
        try {
            _isPlaying = isPlaying;
        } finally {
            _writeLock.unlock();
        }
        if (dispatchChange == DispatchChange.YES) {
            // Sends the sender, not the new state, so listeners must call isPlaying() to read the
            // value.
            _isPlayingChangedSignal.dispatch(sender);
        }
    }

    /**
     * Check if the video is playing
     *
     * @return The actual state if the video is playing or not
     */
    public boolean isPlaying() {
        _readLock.lock();
        try {
            return _isPlaying;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Set the seek time of the video at the end
     * of play.
     *
     * @param finishedPlayingSeekTime The last seek time of the video.
     */
    public void setFinishedSeekTime(int finishedPlayingSeekTime) {
        // -1 marks "not set". reset() leaves this value untouched.
        this._finishedPlayingSeekTime = finishedPlayingSeekTime;
    }

    /**
     * Get the finished playing seek time, when the video has finished playing.
     *
     * @return <b>-1</b> When not set.
     */
    public int getFinishedSeekTime() {
        return _finishedPlayingSeekTime;
    }

    /**
     * Set the playing state and seek time of the model to their
     * original value, <b>except</b> the finished seek time.
     */
    public void reset() {
        // Both fields change under one write-lock hold. Neither signal is dispatched, so listeners
        // are not told about a reset.
        this._writeLock.lock();
        try {
            _isPlaying = false;
            _seekTime = 0;
        } finally {
            _writeLock.unlock();
        }
    }

    /**
     * Returns the tracker built in the constructor, so it is never null after construction.
     */
    public OverlayTracker getTracker() {
        return _tracker;
    }
}
