package br.com.solvanex.android.analytics;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.articlemodel.Overlay;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.joins.CollectionElement;

import com.adobe.mobile.Media;
import com.adobe.mobile.MediaSettings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Used for tracking video overlays and the metrics associated with the video overlay. Inherits all the functionality
 * of {@link OverlayTracker}, and adds functionality for tracking videos. {@link #trackStart(boolean)} and
 * {@link #trackStop()} are only passed on once per start and stop.
 */
public class VideoOverlayTracker extends OverlayTracker
{
	/**
	 * Holds the data passed with every trackMedia call. The presence of the "mediaSettings" key
	 * marks the media session as initialized, and stop, pause and resume track nothing until it is
	 * set.
	 */
	protected Map<String, Object> _mediaMetrics = new ConcurrentHashMap<String, Object>();
	private VideoPlayState _videoPlayState = VideoPlayState.UNINITIALIZED;
	private final Object _videoPlayStateLock = new Object();
	private AtomicBoolean _isOverlayStarted = new AtomicBoolean(false);

	public enum VideoPlayState
	{
		UNINITIALIZED, PLAYING, PAUSED, STOPPED
	}

	/**
	 * Constructs an {@link VideoOverlayTracker} with passed in Overlay and ContentElement. This also injects the
	 * dependencies of this tracker.
	 * 
	 * @param overlay The overlay to track
	 * @param contentElement The content element associated with the overlay
	 * @param collectionElement The {@link CollectionElement} Part of the hierarchy
	 */
	public VideoOverlayTracker(Overlay overlay, Article contentElement, CollectionElement collectionElement)
	{
		super(overlay, contentElement, collectionElement);
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	@Override
	public void trackStart(boolean isAutoplay)
	{
		// Only the first start since construction or the last stop reaches the superclass; a
		// repeated start with no stop in between is dropped.
		if (_isOverlayStarted.compareAndSet(false, true))
			super.trackStart(isAutoplay);
	}

	@Override
	public void trackStop()
	{
		// A stop with no matching start is dropped, and resetting to false lets the next start be
		// tracked again.
		if (_isOverlayStarted.compareAndSet(true, false))
			super.trackStop();
	}

	/**
	 * Tracks a Video start. This will initialize the media session if it has not already been initialized
	 * 
	 * @param durationInMillis The total duration of the video
	 * @param playheadInMillis The position where the video is at
	 */
	public void trackVideoStart(int durationInMillis, int playheadInMillis)
	{
		synchronized(_videoPlayStateLock)
		{
			// Media settings are built only once, from the duration given to the first start;
			// later starts keep that first duration.
			if (_videoPlayState == VideoPlayState.UNINITIALIZED)
				initializeMediaSettings(durationInMillis);

			// Repeated starts while already playing send nothing, so only a change into PLAYING is
			// tracked.
			if (_videoPlayState != VideoPlayState.PLAYING)
			{
				// The playhead is rounded up to whole seconds, e.g. 1500 ms gives 2.0 and 0 ms
				// stays 0.0.
				_mediaMetrics.put("progress", Math.ceil(playheadInMillis / 1000.0));
				_tracker.trackMedia("VideoStart", _mediaMetrics);
				_videoPlayState = VideoPlayState.PLAYING;
			}
		}
	}

	/**
	 * Tracks a Video stop. This will stop any media open for tracking. If trackVideoStart() was not called, no tracking
	 * will occur
	 * 
	 * @param playheadInMillis The position where the video is at
	 */
	public void trackVideoStop(int playheadInMillis)
	{
		if (!_mediaMetrics.containsKey("mediaSettings"))
			DpsLog.w(DpsLogCategory.ANALYTICS,
				"MediaSettings has not yet been initialized. VideoStart was never called");
		else
		{
			synchronized(_videoPlayStateLock)
			{
				// A second stop is ignored. A stop after a pause is still sent.
				if (_videoPlayState != VideoPlayState.STOPPED)
				{
					_mediaMetrics.put("progress", Math.ceil(playheadInMillis / 1000.0));
					_tracker.trackMedia("VideoStop", _mediaMetrics);
					_videoPlayState = VideoPlayState.STOPPED;
				}
			}
		}
	}

	/**
	 * Tracks a Video pause. If trackVideoStart() was not called, no tracking will occur
	 * 
	 * @param playheadInMillis The position where the video is at
	 */
	public void trackVideoPause(int playheadInMillis)
	{
		if (!_mediaMetrics.containsKey("mediaSettings"))
			DpsLog.w(DpsLogCategory.ANALYTICS,
				"MediaSettings has not yet been initialized. VideoStart was never called");
		else
		{
			synchronized(_videoPlayStateLock)
			{
				// A pause after a stop is not tracked, so a stopped video never reports a pause.
				if (_videoPlayState != VideoPlayState.PAUSED && _videoPlayState != VideoPlayState.STOPPED)
				{
					_mediaMetrics.put("progress", Math.ceil(playheadInMillis / 1000.0));
					_tracker.trackMedia("VideoPause", _mediaMetrics);
					_videoPlayState = VideoPlayState.PAUSED;
				}
			}
		}
	}

	/**
	 * Tracks a Video resume. If trackVideoStart() was not called, no tracking will occur
	 * 
	 * @param playheadInMillis The position where the video is at
	 */
	public void trackVideoResume(int playheadInMillis)
	{
		if (!_mediaMetrics.containsKey("mediaSettings"))
			DpsLog.w(DpsLogCategory.ANALYTICS,
				"MediaSettings has not yet been initialized. VideoStart was never called");
		else
		{
			synchronized(_videoPlayStateLock)
			{
				// Sent from either PAUSED or STOPPED; from STOPPED this puts the state back to
				// PLAYING.
				if (_videoPlayState != VideoPlayState.PLAYING)
				{
					_mediaMetrics.put("progress", Math.ceil(playheadInMillis / 1000.0));
					_tracker.trackMedia("VideoResume", _mediaMetrics);
					_videoPlayState = VideoPlayState.PLAYING;
				}
			}
		}
	}

	/**
	 * The video name comes from the overlay's "id" metric. The duration is rounded down to whole
	 * seconds, e.g. 90500 ms gives 90.0.
	 */
	private void initializeMediaSettings(int durationInMillis)
	{
		if (!_mediaMetrics.containsKey("mediaSettings"))
		{
			String videoName = (String) _overlayMetrics.getData("id");
			MediaSettings mediaSettings = Media.settingsWith(videoName, Math.floor(durationInMillis / 1000.0),
				"Android Native Player", "Android Native Player Id");

			// Milestones are given as a comma-separated list, and segmentByMilestones splits
			// reporting at them.
			mediaSettings.milestones = "25,50,75";
			mediaSettings.segmentByMilestones = true;
			mediaSettings.completeCloseOffsetThreshold = 2;

			_mediaMetrics.put("videoName", videoName);
			_mediaMetrics.put("mediaSettings", mediaSettings);
		}
		else
			DpsLog.w(DpsLogCategory.ANALYTICS,
				"MediaSettings has already been initialized. MediaSettings should only be initialized once");
	}
}
