package br.com.solvanex.android.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The container of one collection element in the CollectionView. Its controller stacks the
 * content first, then the splash screen, the paywall and the update pill on top. It consumes no
 * touches; gestures go through the central gesture listener.
 */
public class EntityView extends FrameLayout {

    public EntityView(Context context) {
        super(context);
    }

    public EntityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
