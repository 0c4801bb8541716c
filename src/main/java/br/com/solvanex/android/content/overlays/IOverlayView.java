package br.com.solvanex.android.content.overlays;

import br.com.solvanex.android.articlemodel.Overlay;
import br.com.solvanex.android.collectionview.DynamicContentContext;
import br.com.solvanex.android.content.IContent;

/**
 * Interface of an overlay view.
 */
public interface IOverlayView extends IContent {

    /**
     * Get the data for the overlay.
     */
    Overlay getData();

    /**
     * Get the context of the item that contains this overlay.
     */
    DynamicContentContext getContentContext();
}
