package br.com.solvanex.android.content.overlays;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The video controls of the fullscreen video screen, where the fullscreen button leaves
 * fullscreen.
 */
public class FullscreenCustomVideoControls extends CustomVideoControls {

	public FullscreenCustomVideoControls(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
