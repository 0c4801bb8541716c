package br.com.solvanex.android.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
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

    /**
     * Content controllers give their already added views plain ViewGroup.LayoutParams
     * (HtmlArticleContentViewController.setMaxDimensions), which FrameLayout cannot measure.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!checkLayoutParams(child.getLayoutParams())) {
                child.setLayoutParams(generateLayoutParams(child.getLayoutParams()));
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
