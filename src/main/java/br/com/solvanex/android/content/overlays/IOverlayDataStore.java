/*
 * Stores and returns arbitrary data keyed by an overlay, for later retrieval.
 */
package br.com.solvanex.android.content.overlays;

import br.com.solvanex.android.articlemodel.Overlay;

public interface IOverlayDataStore {
    void storeDataForOverlay(Overlay overlay, Object data);
    Object retrieveDataForOverlay(Overlay overlay);
}
