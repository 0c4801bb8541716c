package br.com.solvanex.android.collectionview.controller;

/**
 * The lifecycle window budget of one entity controller for a single lifecycle pass. Paged content
 * (fixed layout, PDF, an article without content yet) takes a vertical slice, so its pages above
 * and below the current one get NEAR/FAR windows. Scrolling HTML content only takes the centre, so
 * it gets no vertical windows. CollectionViewController resets it at the start of every pass and
 * reads it to pick the window locations of the element.
 */
public class WindowSize {

    private boolean _verticalSliceConsumed = false;
    private boolean _centerLocationConsumed = false;

    public WindowSize() {
    }

    /**
     * Clears what the previous pass consumed.
     */
    void reset() {
        _verticalSliceConsumed = false;
        _centerLocationConsumed = false;
    }

    /**
     * The element uses the centre location and the vertical windows above and below it.
     */
    public void consumeVerticalSlice() {
        _verticalSliceConsumed = true;
        _centerLocationConsumed = true;
    }

    /**
     * The element uses only the centre location.
     */
    public void consumeCenterLocation() {
        _centerLocationConsumed = true;
    }

    boolean isVerticalSliceConsumed() {
        return _verticalSliceConsumed;
    }

    boolean isCenterLocationConsumed() {
        return _centerLocationConsumed;
    }
}
