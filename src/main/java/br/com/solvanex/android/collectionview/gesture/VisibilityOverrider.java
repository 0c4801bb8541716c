package br.com.solvanex.android.collectionview.gesture;

/**
 * Interface used to force the visibility
 * of an element.
 */
public interface VisibilityOverrider {

    /**
     * Tells whether the element should act as visible,
     * whatever its actual visibility.
     *
     * @return <b>true</b> To have the view drawn.
     * <b>false</b> to keep the view's actual state.
     */
    boolean actingVisible();
}
