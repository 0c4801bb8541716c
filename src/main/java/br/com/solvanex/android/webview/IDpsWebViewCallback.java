/*
 * Callbacks for page load completion, scroll changes with new and old positions, and per-touch
 * rejection.
 */
package br.com.solvanex.android.webview;

import android.view.MotionEvent;

public interface IDpsWebViewCallback {
    void onPageFinished();

    void onScrollChanged(int currentHorizontalScrollPosition, int currentVerticalScrollPosition, int oldHorizontalScrollPosition, int oldVerticalScrollPosition);
    boolean rejectOnTouchEvent(MotionEvent event);
}
