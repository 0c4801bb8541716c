package br.com.solvanex.android.content;

import android.graphics.Rect;

/**
 * Content whose view can be scaled. Implementations receive the new and previous factors with a
 * starting rect and may animate the change.
 */
public interface IScalableContent {
	
	/**
	 * Sets the scaling factor to the content.
	 * 
	 * @param scalingFactor value for the new scaling factor for the content.
	 * @param previousScalingFactor the previous scaling factor
	 * @param begin the starting rect.
	 * @param animate boolean to decide if should animate or not.
	 */
	public void setScalingFactor(final float scalingFactor, final float previousScalingFactor, final Rect begin, final boolean animate);
	
	/**
	 * Sets the viewport of the scaled content.
	 * 
	 * @param viewport the viewport to set.
	 * @param animate boolean to decide if should animate or not.
	 */
	public void setViewportWhenScaled(Rect viewport, boolean animate);
}
