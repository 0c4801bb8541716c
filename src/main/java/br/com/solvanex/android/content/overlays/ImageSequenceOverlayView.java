/*
 * Plays an image sequence overlay's frames in one ImageView, either as a timed animation on a
 * background Player or by scrubbing with horizontal drags, and answers play, pause/stop and toggle
 * actions. Every frame goes through decodeAndShow, which decodes off the UI thread into one of two
 * buffers in turn and blocks until the UI thread has shown it. The lock on this view guards the
 * buffers and the player reference. Lifecycle changes load the current frame when the overlay
 * comes near or into view, and stop playback and release both bitmaps when it leaves.
 */
package br.com.solvanex.android.content.overlays;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.articlemodel.ImageSequenceOverlay;
import br.com.solvanex.android.articlemodel.OnEventOverlayBinding;
import br.com.solvanex.android.articlemodel.Overlay;
import br.com.solvanex.android.articlemodel.OverlayAction;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.collectionview.DynamicContentContext;
import br.com.solvanex.android.collectionview.gesture.HasOnGestureListener;
import br.com.solvanex.android.collectionview.gesture.OnGestureListener;
import br.com.solvanex.android.content.delegates.IContentLifecycle;
import br.com.solvanex.android.content.overlays.binding.IOverlayActionTarget;
import br.com.solvanex.android.image.BitmapFactory;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.BitmapUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * An image sequence: its frames played as an animation at the overlay's frame rate, or scrubbed
 * by swiping. Frames are decoded one by one outside the bitmap pool into two bitmaps used in
 * turn, so a sequence costs two frames of memory however long it is.
 */
public class ImageSequenceOverlayView extends FrameLayout implements IOverlayView, IOverlayActionTarget, HasOnGestureListener {

	@Inject BitmapFactory _bitmapFactory;
	@Inject ThreadUtils _threadUtils;
	@Inject BackgroundExecutor _executor;
	@Inject SignalFactory _signalFactory;

	/** Pixels of horizontal drag per frame when scrubbing. */
	private static final int SWIPE_PIXELS_PER_FRAME = 20;

	private final DynamicContentContext _contentContext;
	private final ImageSequenceOverlay _overlay;
	private final ImageView _imageView;
	private final OverlayLifecycleDelegate _lifecycleDelegate;
	/** The two decode buffers; guarded by this. */
	private final Options[] _buffers = new Options[2];
	/**
	 * Slot the next decode writes into; flips between 0 and 1 under the lock.
	 */
	private int _nextBuffer = 0;
	/**
	 * Last frame handed to the UI; volatile because the player and scrub decodes set it on
	 * background threads.
	 */
	private volatile int _currentFrame;
	/**
	 * The running player, or null when none runs; cleared by stop() or by the player itself when
	 * it ends.
	 */
	private volatile Player _player = null;
	/**
	 * Drag pixels not yet turned into a whole frame, carried between doScroll calls and reset on
	 * each down.
	 */
	private int _scrubRemainder = 0;

	public ImageSequenceOverlayView(CollectionContext collectionContext, DynamicContentContext contentContext, ImageSequenceOverlay overlay,
			BitmapUtils bitmapUtils) {
		super(collectionContext.getActivity());
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_contentContext = contentContext;
		_overlay = overlay;
		// A reversed sequence starts from its last frame; with no frames it stays at 0.
		_currentFrame = overlay.playInReverse ? Math.max(0, overlay.assets.size() - 1) : 0;
		_imageView = new ImageView(collectionContext.getActivity());
		_imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(_imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (overlay.contentDescriptionForAutomation != null) {
			setContentDescription(overlay.contentDescriptionForAutomation);
		}
		_lifecycleDelegate = new OverlayLifecycleDelegate(this, collectionContext.getOverlayBindingActionService(), overlay.autoStart,
				overlay.autoStartDelayMs, collectionContext, _executor, _signalFactory) {
			@Override
			public void onAutoStart() {
				play();
			}

			@Override
			protected void onLifecycleStateChanged(IContentLifecycle.LifecycleState previous, IContentLifecycle.LifecycleState current) {
				switch (current) {
					case IN_VIEW:
					case NEAR:
						// Decodes the current frame only on arrival from a state that is neither
						// NEAR nor IN_VIEW; moving between those two keeps the frame already
						// shown.
						if (previous != IContentLifecycle.LifecycleState.IN_VIEW && previous != IContentLifecycle.LifecycleState.NEAR) {
							showFrameAsync(_currentFrame);
						}
						if (current == IContentLifecycle.LifecycleState.NEAR) {
							// NEAR keeps the frame loaded but halts playback.
							stop();
						}
						break;
					default:
						// Any other state stops playback and drops both bitmaps.
						stop();
						unload();
						break;
				}
			}
		};
	}

	/**
	 * Decodes frame into the next buffer on the calling thread and shows it, waiting until the UI
	 * thread has switched to it so the other buffer is free for the next frame.
	 */
	private void decodeAndShow(int frame) {
		// Out-of-range frames, including any frame of an empty sequence, are ignored.
		if (frame < 0 || frame >= _overlay.assets.size()) {
			return;
		}
		final Bitmap bitmap;
		synchronized (this) {
			final int index = _nextBuffer;
			// The slot's previous Options are passed back and replaced by the returned ones, whose
			// inBitmap holds the frame. Flipping _nextBuffer inside the lock keeps two decodes
			// from taking the same slot.
			_buffers[index] = _bitmapFactory.decodeAssetWithoutBitmapPool(_overlay, _lifecycleDelegate.getLifecycleState(),
					_overlay.assets.get(frame), _buffers[index]);
			bitmap = _buffers[index].inBitmap;
			_nextBuffer = 1 - index;
		}
		// A failed decode leaves the shown frame and _currentFrame unchanged.
		if (bitmap == null) {
			return;
		}
		_currentFrame = frame;
		final CountDownLatch shown = new CountDownLatch(1);
		_threadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// unload may have recycled this bitmap before the UI thread got here; then it is
				// skipped, but the latch is still released.
				if (!bitmap.isRecycled()) {
					_imageView.setImageBitmap(bitmap);
					_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
				}
				shown.countDown();
			}
		});
		try {
			// Waits at most one second; an interrupt restores the thread's flag and returns.
			shown.await(1, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void showFrameAsync(final int frame) {
		_executor.execute(new Runnable() {
			@Override
			public void run() {
				decodeAndShow(frame);
			}
		});
	}

	private void unload() {
		_threadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The image is cleared before the bitmaps are recycled, so the view is not left
				// holding one.
				_imageView.setImageBitmap(null);
				synchronized (ImageSequenceOverlayView.this) {
					for (int i = 0; i < _buffers.length; i++) {
						if (_buffers[i] != null && _buffers[i].inBitmap != null) {
							_buffers[i].inBitmap.recycle();
						}
						_buffers[i] = null;
					}
				}
			}
		});
		// The ready state drops at once, ahead of the posted work.
		_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
	}

	private synchronized void play() {
		// A sequence of one frame or none never plays, and a second call while playing does
		// nothing.
		if (_player == null && _overlay.assets.size() > 1) {
			_player = new Player();
			_executor.execute(_player);
		}
	}

	private synchronized void stop() {
		if (_player != null) {
			// The player sees the flag at its next loop and exits without showing the first frame.
			_player.stop();
			_player = null;
		}
	}

	private void toggle() {
		if (_player != null) {
			stop();
		} else {
			_lifecycleDelegate.manuallyStart();
			play();
		}
	}

	/**
	 * Plays the frames loopCount times (forever when 0 or less), then rests on the last frame or
	 * goes back to the first.
	 */
	private class Player implements Runnable {
		private volatile boolean _stopped = false;

		void stop() {
			_stopped = true;
		}

		@Override
		public void run() {
			final int count = _overlay.assets.size();
			// Milliseconds per frame, with a rate of 0 or less taken as 1. Example: 24 fps gives
			// 41 ms.
			final long frameTime = 1000L / Math.max(1, _overlay.framesPerSecond);
			final int step = _overlay.playInReverse ? -1 : 1;
			final int first = _overlay.playInReverse ? count - 1 : 0;
			final int last = _overlay.playInReverse ? 0 : count - 1;
			// Resumes from the current frame, but a sequence resting on its last frame starts over
			// from the first.
			int frame = _currentFrame == last ? first : _currentFrame;
			int loop = 0;
			while (!_stopped) {
				final long start = System.currentTimeMillis();
				decodeAndShow(frame);
				// Example: 3 frames forward with loopCount 1, starting at 0, shows 0, 1 and 2,
				// counts a loop at 2 and breaks without waiting. It then shows frame 0 unless
				// stopAtLastFrame is set.
				if (frame == last) {
					loop++;
					if (_overlay.loopCount > 0 && loop >= _overlay.loopCount) {
						break;
					}
					frame = first;
				} else {
					frame += step;
				}
				// Subtracts the decode and display time so frames keep the target rate; a frame
				// that took longer is followed at once.
				final long wait = frameTime - (System.currentTimeMillis() - start);
				if (wait > 0) {
					try {
						Thread.sleep(wait);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
			if (!_stopped && !_overlay.stopAtLastFrame) {
				decodeAndShow(first);
			}
			synchronized (ImageSequenceOverlayView.this) {
				// Clears the reference only if it is still this player, so a newer player started
				// after a stop is kept.
				if (_player == this) {
					_player = null;
				}
			}
		}
	}

	/**
	 * Actions: play, pause / stop, toggle.
	 */
	@Override
	public void executeAction(OverlayAction action, IOverlayActionTarget.ExecutionDelegate delegate, OnEventOverlayBinding.Type eventType) {
		// Names are compared ignoring case, and unknown or null names do nothing. This runs on the
		// calling thread, and the delegate is told done in every case.
		final String name = action.name != null ? action.name : "";
		if ("play".equalsIgnoreCase(name)) {
			_lifecycleDelegate.manuallyStart();
			play();
		} else if ("pause".equalsIgnoreCase(name) || "stop".equalsIgnoreCase(name)) {
			stop();
		} else if ("toggle".equalsIgnoreCase(name)) {
			toggle();
		}
		delegate.done();
	}

	@Override
	public OnGestureListener getOnGestureListener() {
		return _gestureListener;
	}

	private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			_scrubRemainder = 0;
			// Claims the gesture only when tapping or swiping is enabled.
			return _overlay.tapToPlayPause || _overlay.swipeEnabled;
		}

		@Override
		public OnGestureListener.ScrollDescriptor canScroll(OnGestureListener.Vector2D scrollDelta) {
			if (_overlay.swipeEnabled && Math.abs(scrollDelta.x) > Math.abs(scrollDelta.y)) {
				return new OnGestureListener.ScrollDescriptor();
			}
			return null;
		}

		@Override
		public OnGestureListener.Vector2D doScroll(OnGestureListener.Vector2D delta, OnGestureListener.Vector2D scrollDelta,
				OnGestureListener.ScrollDescriptor descriptor) {
			stop();
			_scrubRemainder += delta.x;
			// Integer division truncates toward zero, so the remainder keeps its sign. Example: 45
			// pixels gives 2 frames with 5 left; -45 gives -2 with -5 left.
			final int frames = _scrubRemainder / SWIPE_PIXELS_PER_FRAME;
			if (frames != 0) {
				_scrubRemainder -= frames * SWIPE_PIXELS_PER_FRAME;
				final int count = _overlay.assets.size();
				if (count > 0) {
					// Wraps both ways. Example: frame 0 minus 2 in 5 frames gives ((-2 % 5) + 5) %
					// 5 = 3.
					showFrameAsync(((_currentFrame + frames) % count + count) % count);
				}
			}
			// The whole horizontal delta is reported as used, and none of the vertical.
			return new OnGestureListener.Vector2D(delta.x, 0);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (!_overlay.tapToPlayPause) {
				return false;
			}
			toggle();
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
		// Estimates nothing without frames, without a size for the first frame, or in OUTSIDE and
		// EXIT_FAR.
		if (_overlay.assets.isEmpty() || _overlay.assets.get(0).size == null
				|| lifecycleState == IContentLifecycle.LifecycleState.OUTSIDE || lifecycleState == IContentLifecycle.LifecycleState.EXIT_FAR) {
			return 0;
		}
		// Four bytes per pixel of the first frame, in long, times the two buffers and capped at
		// Integer.MAX_VALUE. Example: 1000 x 800 gives 3,200,000 per frame and 6,400,000 in all.
		final long frameBytes = (long) _overlay.assets.get(0).size.width * _overlay.assets.get(0).size.height * 4L;
		return (int) Math.min(Integer.MAX_VALUE, 2 * frameBytes);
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
