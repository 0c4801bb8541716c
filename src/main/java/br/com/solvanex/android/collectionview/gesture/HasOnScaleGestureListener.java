package br.com.solvanex.android.collectionview.gesture;

import android.view.ScaleGestureDetector;

/**
 * Used to expose the {@link ScaleGestureDetector.OnScaleGestureListener}
 * linked with a {@link ScaleGestureDetector}.
 */
public interface HasOnScaleGestureListener {

    /**
     * Get the subscribed instance of the
     * {@link ScaleGestureDetector.OnScaleGestureListener}.
     *
     * @return The instance of the listener implementation of
     * {@link ScaleGestureDetector.OnScaleGestureListener}.
     */
    public ScaleGestureDetector.OnScaleGestureListener getOnScaleGestureListener();

}
