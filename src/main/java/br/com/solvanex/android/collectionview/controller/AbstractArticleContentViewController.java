package br.com.solvanex.android.collectionview.controller;

import android.os.Bundle;
import android.view.View;

import br.com.solvanex.android.articlemodel.Dimension;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.content.delegates.IContentLifecycle;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base Article View Controllers, responsible for an article.
 */
public abstract class AbstractArticleContentViewController {

    /**
     * The set mirrors what is registered on the signal, so adding the same handler twice registers
     * it only once, and removing a handler that was never added leaves the signal untouched.
     */
    private final Set<Signal.Handler<Boolean>> _readyToDisplayHandlers = new HashSet<>();
    /**
     * Atomic so that the compare-and-set in setReadyToDisplay fires the signal once per real
     * change, even when called from several threads.
     */
    private final AtomicBoolean _isReadyToDisplay = new AtomicBoolean(false);
    /**
     * Stays -1 until setMaxDimensions supplies an index.
     */
    private int _viewableElementIndex = -1;

    protected boolean _visibleToUser = false;
    protected boolean _isFragmentAdded = true;

    protected final CollectionContext _collectionContext;
    private final SignalFactory.SignalImpl<Boolean> _readyToDisplaySignal;

    public AbstractArticleContentViewController(final CollectionContext collectionContext,
            final SignalFactory signalFactory) {
        _collectionContext = collectionContext;
        _readyToDisplaySignal = signalFactory.createSignal();
    }

    /**
     * Set the maximum allowable dimensions for this entity.
     *
     * @param maxDimension
     *            the maximum dimensions for this entity.
     */
    public void setMaxDimensions(final Dimension maxDimension, final int viewableElementIndex) {
        // This base class keeps only the index; maxDimension is ignored here.
        _viewableElementIndex = viewableElementIndex;
    }

    public void setFragmentAdded(final boolean isAdded) {
        _isFragmentAdded = isAdded;
    }

    /**
     * @param handler
     *            handler to add
     */
    public void addReadyToDisplayHandler(final Signal.Handler<Boolean> handler) {
        if (_readyToDisplayHandlers.add(handler)) {
            _readyToDisplaySignal.add(handler);
        }
    }

    /**
     * @param handler
     *            handler to remove
     */
    public void removeReadyToDisplayHandler(final Signal.Handler<Boolean> handler) {
        if (_readyToDisplayHandlers.remove(handler)) {
            _readyToDisplaySignal.remove(handler);
        }
    }

    /**
     * Test whether this view controller is ready to display.
     *
     * @return true if ready to display, otherwise false
     */
    public boolean isReadyToDisplay() {
        return _isReadyToDisplay.get();
    }

    /**
     * Mark the controller as ready to display and dispatch the ready to display signal, if needed.
     *
     * @param isReady
     *            true to mark as ready to display, false to reset the ready state
     */
    protected void setReadyToDisplay(final boolean isReady) {
        // compareAndSet(!isReady, isReady) succeeds only when the state actually flips. Calling
        // with true twice dispatches once, and a later reset to false dispatches false to the same
        // handlers.
        if (_isReadyToDisplay.compareAndSet(!isReady, isReady)) {
            _readyToDisplaySignal.dispatch(isReady);
        }
    }

    public Bundle onSaveInstanceState() {
        // This base class has no state to save and returns null.
        return null;
    }

    public void onRestoreInstanceState(final Bundle savedInstanceState) {
    }

    abstract void onLifecycleUpdateStarting();

    /**
     * Assess the article's memory
     *
     * @param location
     *            updated location in the window
     */
    abstract boolean addMemoryEstimate(final WindowLocation location);

    /**
     * Set the maximum size available to this controller.
     *
     * @param maxSize
     *            the size available to this controller for articles
     */
    abstract void updateWindowSize(final WindowSize maxSize);

    abstract void unloadController();

    /**
     * Set the lifecycle state of the article.
     *
     * @param location
     *            the location of the article.
     * @param lifecycle
     *            article lifecycle state to be active on.
     */
    abstract void setContentLifecycle(final WindowLocation location, final IContentLifecycle.LifecycleState lifecycle);

    /**
     * @param distance
     *            the number of ArticleViewController objects this one is from the initially
     *            selected one. If this is 0, this object is the initially selected one.
     */
    abstract void setDistanceFromFocusArticle(final int distance, boolean isVisible);

    /**
     * Set the visibility of all Views immediately without animation.
     *
     * @param isVisible
     *            whether the View should be made visible or not.
     */
    abstract void setImmediateVisibility(final boolean isVisible);

    /**
     * @return the view of the controller.
     */
    abstract View getView();

    /**
     * Resets the content's zoom level to its default.
     */
    public abstract void setContentScaleToDefault();

}
