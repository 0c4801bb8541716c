package br.com.solvanex.android.content.overlays;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Builds the animations of overlay transitions (provided as a singleton by ApplicationModule).
 */
public class AnimatorSetFactory {

	public AnimatorSetFactory() {
	}

	/**
	 * from fades out while to fades in.
	 */
	public AnimatorSet createCrossfade(View from, View to, long durationMs) {
		final AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(from, View.ALPHA, 1f, 0f), ObjectAnimator.ofFloat(to, View.ALPHA, 0f, 1f));
		set.setDuration(durationMs);
		return set;
	}

	/**
	 * from slides out and to slides in by distance pixels; a positive direction moves left (to
	 * the next state), a negative one right.
	 */
	public AnimatorSet createSlide(View from, View to, int direction, float distance, long durationMs) {
		final float shift = direction >= 0 ? distance : -distance;
		final Animator out = ObjectAnimator.ofFloat(from, View.TRANSLATION_X, 0f, -shift);
		final Animator in = ObjectAnimator.ofFloat(to, View.TRANSLATION_X, shift, 0f);
		final AnimatorSet set = new AnimatorSet();
		set.playTogether(out, in);
		set.setDuration(durationMs);
		return set;
	}
}
