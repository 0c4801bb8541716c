package br.com.solvanex.android.collectionview.gesture;

import android.view.GestureDetector;

/**
 * Exposes the {@link GestureDetector.OnDoubleTapListener}
 * used to handle double tap gestures.
 */
public interface HasOnDoubleTapListener {

    /**
     * Gets the actual instance of the 'onDoubleTap' listener
     * associated with this instance.
     *
     * @return The current instance used to perform the 'onDoubleTap' gestures
     */
    GestureDetector.OnDoubleTapListener getOnDoubleTapListener();

}
