package br.com.solvanex.android.collectionview.view;

import android.content.Context;

/**
 * The EntityView of an article. The article's content view is inserted at index 0, below the
 * splash screen and the paywall.
 */
public class ArticleView extends EntityView {

    public ArticleView(Context context) {
        super(context);
    }
}
