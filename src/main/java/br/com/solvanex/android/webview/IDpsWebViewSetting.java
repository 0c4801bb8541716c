/*
 * Settings a web view reads at setup: collection and content contexts, content element, kind,
 * display and interaction flags, and an id.
 */
package br.com.solvanex.android.webview;

import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.collectionview.DynamicContentContext;
import br.com.solvanex.android.model.ContentElement;

public interface IDpsWebViewSetting {
    /**
     * ARTICLE is the one kind that JavascriptEventToViewerGesture.canScroll treats specially.
     */
    enum WebViewType {
        ARTICLE,
        OVERLAY,
        CARD,
        DIALOG
    }

    CollectionContext getCollectionContext();
    DynamicContentContext getContentContext();
    boolean isMigrated();
    ContentElement getContentElement();
    WebViewType getWebViewType();
    boolean userInteractionEnabled();
    boolean scaleContentToFit();
    boolean useTransparentBackground();
    String getWebViewId();
}
