/*
 * Single shared factory that creates a new OverScroller for the given context on every call, so
 * callers obtain scrollers through an injected object.
 */
package br.com.solvanex.android.utils.factories;

import android.content.Context;
import android.widget.OverScroller;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ScrollerFactory {

    @Inject
    public ScrollerFactory() {
    }

    public OverScroller createOverScroller(Context context) {
        return new OverScroller(context);
    }
}
