package br.com.solvanex.android.collectionview.gesture;

/**
 * Interface used by the instance which observes the gestures
 * on the view to expose the {@link OnGestureListener} it uses.
 */
public interface HasOnGestureListener {

    /**
     * Gets the actual instance of the {@link OnGestureListener}
     * used by this instance.
     *
     * @return The current instance which handles the user custom gestures.
     */
    public OnGestureListener getOnGestureListener();
}
