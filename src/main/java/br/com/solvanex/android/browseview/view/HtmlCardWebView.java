/*
 * Shows an HTML card in a web view that stays hidden until its page has loaded. The constructor
 * configures the parent web view for cards and builds a lifecycle delegate at tile-foreground
 * priority. It then registers a private visibility blocker on that delegate. onPageFinished fades
 * the view in over 300 ms and lifts that blocker as soon as the fade starts.
 */
package br.com.solvanex.android.browseview.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.net.Uri;
import android.view.View;

import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.collectionview.DynamicContentContext;
import br.com.solvanex.android.content.LoadPriority;
import br.com.solvanex.android.content.delegates.ContentLifecycleDelegateFactory;
import br.com.solvanex.android.webview.DpsAbstractWebView;
import br.com.solvanex.android.webview.IDpsWebViewSetting;

import javax.inject.Inject;

/**
 * The HTML card visualization class.
 *
 */
public class HtmlCardWebView extends DpsAbstractWebView {

    @Inject
    ContentLifecycleDelegateFactory _contentLifecycleDelegateFactory;

    /**
     * A plain Object equals only itself, so the same instance is added in the constructor and
     * removed in onPageFinished.
     */
    private final Object HTMLCARD_VISIBILITY_BLOCKER = new Object();

    /**
     * Initializes a new instance of the HtmlCardWebView class.
     * @param context Collection context.
     * @param contentContext Context of the dynamic content to be visualized.
     * @param uri Uri to be loaded.
     */
    public HtmlCardWebView(CollectionContext context, DynamicContentContext contentContext, Uri uri) {
        super(IDpsWebViewSetting.WebViewType.CARD, context, contentContext, "HTMLCard", false);

        // A null Uri fails here, after the parent constructor has already run.
        if (uri == null) {
            throw new IllegalArgumentException("Uri is null");
        }

        _uri = uri;

        _scaleContentToFit = true;

        _useTransparentBackground = false;

        _userInteractionEnabled = true;

        _lifecycleDelegate = _contentLifecycleDelegateFactory.createHtmlAssetLifecycleDelegate(
                this, LoadPriority.ContentType.TILE_FOREGROUND, _signalFactory, _threadUtils);

        this.postConstructInitialize();
        // Added after postConstructInitialize; it stays until the fade-in started by
        // onPageFinished begins.
        _lifecycleDelegate.addVisibilityBlocker(HTMLCARD_VISIBILITY_BLOCKER);

        View view = _dpsCordovaWebView.getView();
        view.setContentDescription(contentContext.getDynamicContent().getTitle());
        // A zero pivot anchors any scaling or rotation of the view on its top-left corner.
        view.setPivotX(0);
        view.setPivotY(0);
        view.setBackgroundColor(android.graphics.Color.TRANSPARENT);
    }

    @Override
    public void onPageFinished() {
        super.onPageFinished();

        final View view = _dpsCordovaWebView.getView();

        // Alpha runs from 0 to 1, so the card is fully transparent when the fade begins.
        ObjectAnimator a = ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1);
        a.setDuration(300);
        a.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Lifting the blocker at animation start, not at its end, lets the delegate treat
                // the card as visible while it fades in.
                getLifecycleDelegate().removeVisibilityBlocker(HTMLCARD_VISIBILITY_BLOCKER);
            }
        });
        a.start();
    }
}
