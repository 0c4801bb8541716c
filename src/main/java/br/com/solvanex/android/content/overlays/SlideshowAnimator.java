package br.com.solvanex.android.content.overlays;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;

import javax.inject.Inject;

/**
 * Animates the change from one state of a multi-state overlay to another: a crossfade when the
 * overlay asks for it, a slide after a swipe, otherwise an immediate switch. At the end only the
 * new state is visible, at rest.
 */
public class SlideshowAnimator {

	@Inject AnimatorSetFactory _animatorSetFactory;

	private static final long SLIDE_DURATION_MS = 300;

	private AnimatorSet _running = null;

	@Inject
	public SlideshowAnimator() {
	}

	/**
	 * @param direction 0 for no slide, positive to show the next state, negative the previous.
	 */
	public void animate(final View from, final View to, boolean crossfade, int crossfadeTimeMs, int direction, final Runnable onEnd) {
		cancel();
		to.setVisibility(View.VISIBLE);
		if (from == null || from == to) {
			finish(from, to, onEnd);
			return;
		}
		final AnimatorSet set;
		if (crossfade && crossfadeTimeMs > 0) {
			set = _animatorSetFactory.createCrossfade(from, to, crossfadeTimeMs);
		} else if (direction != 0 && from.getWidth() > 0) {
			set = _animatorSetFactory.createSlide(from, to, direction, from.getWidth(), SLIDE_DURATION_MS);
		} else {
			finish(from, to, onEnd);
			return;
		}
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (_running == animation) {
					_running = null;
				}
				finish(from, to, onEnd);
			}
		});
		_running = set;
		set.start();
	}

	/**
	 * Jumps a running animation to its end.
	 */
	public void cancel() {
		if (_running != null) {
			final AnimatorSet running = _running;
			_running = null;
			running.end();
		}
	}

	private static void finish(View from, View to, Runnable onEnd) {
		if (from != null && from != to) {
			from.setVisibility(View.INVISIBLE);
			from.setAlpha(1f);
			from.setTranslationX(0f);
		}
		to.setAlpha(1f);
		to.setTranslationX(0f);
		if (onEnd != null) {
			onEnd.run();
		}
	}
}
