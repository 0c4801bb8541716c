package br.com.solvanex.android.collectionview.gesture;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Object listener which can be used to handle the gestures
 * on a collection view instance.
 * <p>
 *
 * Basic interface of the listener, with the minimal set
 * of single finger gestures expected.
 * <ul>
 *     <li>{@link #onDown(MotionEvent)} fires each time a finger hit down on the actual content</li>
 *     <li>{@link #onUp(MotionEvent)} fires each time a finger is lifted from the actual content</li>
 *     <li>{@link #onFling(MotionEvent, MotionEvent, float, float)} fires each time a finger move quickly enough to be handled</li>
 * </ul>
 *
 * Scrolling is handled through {@link #canScroll(Vector2D)},
 * {@link #allowScroll(Vector2D)} and {@link #doScroll(Vector2D, Vector2D, ScrollDescriptor)}.
 */
public interface OnGestureListener {

    /**
     * Fires on the end of a gesture, a.k.a. when the
     * finger is lifted from the screen.
     *
     * @param ev The most recent {@link MotionEvent} produced by
     *           this single finger gesture.
     * @return Whether we need to consume this event or let it be
     * for others.
     */
    boolean onUp(MotionEvent ev);

    /**
     * Checks whether the given scroll delta can be applied.
     *
     * @param scrollDelta The requested scroll delta.
     * @return The {@link ScrollDescriptor} describing the scroll. <b>null</b> If the scroll
     * cannot be handled.
     *
     * @see #doScroll(Vector2D, Vector2D, ScrollDescriptor)
     */
    ScrollDescriptor canScroll(Vector2D scrollDelta);

    /**
     * Check if the provided scroll vector can be applied to the
     * actual target, and returns the actually allowed parts of this
     * vector. This operation is setup before the actual scroll.
     *
     * @param scrollDelta The target that can be scrolled
     * @return The received {@link Vector2D} if not modified. The modified delta if should be.
     */
    Vector2D allowScroll(Vector2D scrollDelta);

    /**
     * Requests to scroll the actual target with a part of the defined
     * scrollDelta to add to the delta target x: The scroll along the abscissa,
     * y: The scroll along the ordinate.
     *
     * @param delta The scrolling part to scroll
     * @param scrollDelta The target that can be scrolled
     * @param descriptor The descriptor of whatever has to be scrolled, for a more
     *                   per-instance approach of the scrolling
     * @return The vector describing what has been actually consumed for scrolling
     * by this method. <b>null</b> If not consumed.
     */
    Vector2D doScroll(Vector2D delta, Vector2D scrollDelta, ScrollDescriptor descriptor);

    /**
     * Canceling any running gesture.
     */
    void onCancel();

    /**
     * When a new touch started but no motion yet
     *
     * @see GestureDetector.OnGestureListener#onDown(MotionEvent)
     */
    boolean onDown(MotionEvent e);

    /**
     * When a press has been performed but not yet moved or released.
     *
     * @see GestureDetector.OnGestureListener#onShowPress(MotionEvent)
     */
    void onShowPress(MotionEvent e);

    /**
     * When we are firing a short tap.
     *
     * @see GestureDetector.SimpleOnGestureListener#onSingleTapUp(MotionEvent)
     */
    boolean onSingleTapUp(MotionEvent e);

    /**
     * When a long press occurs
     *
     * @see GestureDetector.OnGestureListener#onLongPress(MotionEvent)
     */
    void onLongPress(MotionEvent e);

    /**
     * On a quick motion of the finger
     *
     * @see GestureDetector.OnGestureListener#onFling(MotionEvent, MotionEvent, float, float)
     */
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);


    /**
     * Helper class used to define a consumed part of a scroll operation.
     */
    public static class ScrollDescriptor {
        /**
         * This field denotes the part of scrolling that has been consumed in the initial
         * scrolling request.
         */
        public Vector2D consumed = new Vector2D(0, 0);

        /**
         * This field denotes the delta of the scrolling.
         */
        public Vector2D delta = new Vector2D(0, 0);


    }

    /**
     * Simple two dimensional integer vector, used for
     * the coordinates of scroll operations.
     */
    public static class Vector2D extends Point {

        /**
         * Point is already Parcelable, and Parcel looks up CREATOR on the concrete class, so this
         * static field makes unparcelling return a Vector2D instead of a plain Point. Writing
         * still uses the inherited writeToParcel.
         */
        public static final Parcelable.Creator<Vector2D> CREATOR = new Parcelable.Creator<Vector2D>() {
            @Override
            public Vector2D createFromParcel(Parcel in) {
                // The zero coordinates are placeholders. readFromParcel overwrites x and y in the
                // order Point writes them.
                Vector2D result = new Vector2D(0,0);
                result.readFromParcel(in);
                return result;
            }

            @Override
            public Vector2D[] newArray(int size) {
                // Slots start as null, as the Parcelable.Creator contract expects.
                return new Vector2D[size];
            }
        };

        public Vector2D(int x, int y) {
            super(x, y);
        }

        /**
         * Copies the two int coordinates, so later changes to either vector leave the other alone.
         * A null other throws NullPointerException.
         */
        public Vector2D(Vector2D other) {
            super(other.x, other.y);
        }
    }

    /**
     * No-op defaults for both interfaces, so a subclass overrides only the callbacks it needs.
     * Because it also implements OnDoubleTapListener, one instance can serve as both the gesture
     * and the double tap listener.
     */
    public static class SimpleOnGestureListener implements GestureDetector.OnDoubleTapListener, OnGestureListener {

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean onUp(MotionEvent ev) {
            // false leaves the event unconsumed so others can handle it.
            return false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public ScrollDescriptor canScroll(Vector2D scrollDelta) {
            // null is the documented "cannot be handled" answer, so by default no scroll is
            // accepted.
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Vector2D allowScroll(Vector2D scrollDelta) {
            // Returns the same instance, not a copy, so the whole delta is allowed. Changing the
            // result also changes the caller's vector.
            return scrollDelta;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Vector2D doScroll(Vector2D delta, Vector2D scrollDelta, ScrollDescriptor descriptor) {
            // null reports that nothing was consumed.
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onCancel() {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean onDown(MotionEvent e) {
            // false reports the touch as not handled.
            return false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onShowPress(MotionEvent e) {

        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onLongPress(MotionEvent e) {

        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // false leaves the confirmed single tap unconsumed.
            return false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // false leaves the double tap unconsumed.
            return false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // false leaves every event inside the double tap unconsumed.
            return false;
        }
    }
}
