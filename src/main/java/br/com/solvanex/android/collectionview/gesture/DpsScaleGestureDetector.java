package br.com.solvanex.android.collectionview.gesture;

import android.content.Context;
import android.view.ScaleGestureDetector;

/**
 * Pinch detector fed by DpsGestureDetector with every event. Quick scale (double tap and drag) is
 * turned off, because double taps belong to the double tap listeners of the content.
 */
public class DpsScaleGestureDetector extends ScaleGestureDetector {

    public DpsScaleGestureDetector(Context context, OnScaleGestureListener listener) {
        super(context, listener);
        setQuickScaleEnabled(false);
    }
}
