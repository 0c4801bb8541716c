/*
 * Singleton that exposes ViewCompat's attach check and ViewGroup.addView as instance methods, so
 * callers reach them through injection.
 */
package br.com.solvanex.android.utils;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ViewUtils {

    @Inject
    public ViewUtils() {
    }

    public boolean isAttachedToWindow(View v) {
        return ViewCompat.isAttachedToWindow(v);
    }

    public void addView(ViewGroup viewGroup, View child) {
        viewGroup.addView(child);
    }
}
