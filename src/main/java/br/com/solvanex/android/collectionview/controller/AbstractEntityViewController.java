package br.com.solvanex.android.collectionview.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.articlemodel.Dimension;
import br.com.solvanex.android.auth.AuthenticationModel;
import br.com.solvanex.android.browseview.view.UpdatePill;
import br.com.solvanex.android.chrome.ChromeCustomization;
import br.com.solvanex.android.collectionview.CollectionActivity;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.collectionview.paywall.PaywallView;
import br.com.solvanex.android.collectionview.view.EntityView;
import br.com.solvanex.android.collectionview.view.SplashScreenView;
import br.com.solvanex.android.content.delegates.IContentLifecycle;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.model.Publication;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.model.joins.UnversionedReference;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.PreferencesService;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;
import br.com.solvanex.android.utils.factories.ViewFactory;

import java.util.List;

import javax.inject.Inject;

/**
 * Base controller for one collection element. It layers a splash screen, a paywall and an update
 * pill over its EntityView, tracks how far it is from the focused element, and signals when
 * downloading, loading and layout finish.
 */
public abstract class AbstractEntityViewController {

    private ContentElement _contentElement = null;
    protected Dimension _maxDimension = null;
    private boolean _isVisible = false;
    private SplashScreenView _splashScreenView = null;
    private boolean _splashScreenMetadataShown = false;
    private PaywallView _paywallView = null;

    @Inject
    AuthenticationModel _authenticationModel;
    @Inject
    PreferencesService _preferencesService;
    @Inject
    ChromeCustomization _chromeCustomization;
    protected final CollectionContext _collectionContext;
    protected final ViewFactory _viewFactory;
    protected final BackgroundExecutor _backgroundExecutor;
    protected final ThreadUtils _threadUtils;
    protected final DeviceUtils _deviceUtils;
    protected final CollectionElement _collectionElement;
    private final SignalFactory.SignalImpl<AbstractEntityViewController> _finishedDownloadingSignal;
    private final SignalFactory.SignalImpl<AbstractEntityViewController> _finishedLoadingSignal;
    protected final SignalFactory.SignalImpl<AbstractEntityViewController> _finishedLayoutSignal;
    private WindowSize _windowSize = new WindowSize();
    /**
     * Integer.MAX_VALUE means far from the focus, so isFocused stays false until a real distance
     * of 0 arrives.
     */
    private int _distanceFromFocusElement = Integer.MAX_VALUE;
    private int _viewableElementIndex = -1;
    protected UpdatePill _updatePill = null;
    protected boolean _isUpdatePillShown = false;
    /**
     * Volatile so that a change made on one thread is seen by threads that read it without
     * locking.
     */
    protected volatile boolean _preventContentLoading = false;
    protected boolean _isFragmentAdded = true;
    /**
     * Set once by unloadController, which throws if called again.
     */
    protected volatile boolean _isDestroyed = false;

    /**
     * Posted to the UI thread by applyUpdate after the updates have been started. It restarts
     * CollectionActivity at the top-level content with its scroll position reset to the start.
     */
    private final Runnable _resetWorld = new Runnable() {
        @Override
        public void run() {
            // Go to top-level entity
            final CollectionElement topLevelElement =
                    MainApplication.getPublication().getCurrent().getTopLevelContent();

            // Reset saved scroll location of the top-level entity
            topLevelElement.resetScrollPosition();
            // Load the top level content at top view controller
            final LoadAt loadAt =
                    new LoadAt(LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT,
                            Integer.valueOf(topLevelElement.getId()));

            // Start the activity
            final Intent intent =
                    new Intent(_collectionContext.getActivity(), CollectionActivity.class);
            intent.putExtra("load_at", loadAt);

            // flags start the collection activity in a fresh task, clearing any existing activities
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            _collectionContext.getActivity().startActivity(intent);
        }
    };

    /**
     * Any batch containing a latestVersion or currentVersion change re-evaluates the pill, once
     * per matching change. An empty list does nothing.
     */
    protected final Signal.Handler<List<PropertyChange<UnversionedReference<ContentElement>>>> _tlcCanUpdateChangeHandler =
            new Signal.Handler<List<PropertyChange<UnversionedReference<ContentElement>>>>() {
                @Override
                public void onDispatch(final List<PropertyChange<UnversionedReference<ContentElement>>> changes) {
                    for (final PropertyChange<UnversionedReference<ContentElement>> change : changes) {
                        if ("latestVersion".equals(change
                                .getPropertyName())
                                || "currentVersion".equals(change
                                        .getPropertyName())) {
                            updateUpdatePill();
                        }
                    }
                }
            };

    /**
     * Same rule as the top-level content handler, applied to changes on the publication reference.
     */
    protected final Signal.Handler<List<PropertyChange<UnversionedReference<Publication>>>> _publicationCanUpdateChangeHandler =
            new Signal.Handler<List<PropertyChange<UnversionedReference<Publication>>>>() {
                @Override
                public void onDispatch(final List<PropertyChange<UnversionedReference<Publication>>> changes) {
                    for (final PropertyChange<UnversionedReference<Publication>> change : changes) {
                        if ("latestVersion".equals(change
                                .getPropertyName())
                                || "currentVersion".equals(change
                                        .getPropertyName())) {
                            updateUpdatePill();
                        }
                    }
                }
            };

    public AbstractEntityViewController(final CollectionContext context,
            final CollectionElement collectionElement, final ContentElement contentElement,
            final int distanceFromFocusElement, final int viewableElementIndex,
            final boolean preventContentLoading, final ViewFactory viewFactory,
            final BackgroundExecutor backgroundExecutor, final ThreadUtils threadUtils,
            final DeviceUtils deviceUtils, final SignalFactory signalFactory) {

        // Only the context is checked. The other arguments are stored as given.
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }

        _collectionContext = context;
        _distanceFromFocusElement = distanceFromFocusElement;
        _viewableElementIndex = viewableElementIndex;

        // Track this locally
        _preventContentLoading = preventContentLoading;

        _viewFactory = viewFactory;
        _backgroundExecutor = backgroundExecutor;
        _threadUtils = threadUtils;
        _deviceUtils = deviceUtils;
        _collectionElement = collectionElement;
        _finishedDownloadingSignal = signalFactory.createSignal();
        _finishedLoadingSignal = signalFactory.createSignal();
        _finishedLayoutSignal = signalFactory.createSignal();
        // Runs last so that isFocused and the hud update inside it see the fields set above. A
        // null contentElement changes nothing here, because the field already starts null.
        setContentElement(contentElement);
    }

    /**
     * Set the maximum allowable dimensions for this controller.
     *
     * @param maxDimension
     *            the maximum dimensions for this controller.
     */
    void setMaxDimensions(final Dimension maxDimension, final int viewableElementIndex) {
        // New max size
        if (maxDimension != null
                && (!maxDimension.equals(_maxDimension) || _viewableElementIndex != viewableElementIndex)) {
            // Update max dimension
            _maxDimension = maxDimension;

            // Adjust other dimensions
            final FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(_maxDimension.width, _maxDimension.height);

            // Set left margin
            params.leftMargin = _maxDimension.width * viewableElementIndex;

            // Set layout parameters
            final View view = getView();
            // Elements sit side by side: width 1080 at index 2 gives a left margin of 2160. Layout
            // is redone when either the dimension or the index changes. A null maxDimension skips
            // layout and updates only the index.
            view.setLayoutParams(params);
        }

        // Update the index of this controller in the collection
        if (_viewableElementIndex != viewableElementIndex) {
            // The index is stored even when maxDimension is null or unchanged.
            _viewableElementIndex = viewableElementIndex;
        }
    }

    /**
     * Interface for notifying the controller how many content element controllers it is from the
     * controller that is currently in focus.
     *
     * @param distance
     *            the number of AbstractEntityViewController that this one is away from the one that
     *            is currently in focus. If distance = 0, this is the one that is currently in
     *            focus.
     */
    void setDistanceFromFocusCollectionElement(final int distance, final boolean isVisible) {
        // Visibility is stored on every call, even when the distance is the same.
        _isVisible = isVisible;
        // Repeating the same distance does nothing more, so the hud hears once when this element
        // becomes the focus.
        if (distance != _distanceFromFocusElement) {
            _distanceFromFocusElement = distance;
            // While the fragment is not added, reaching distance 0 leaves the hud unchanged.
            if (_distanceFromFocusElement == 0 && _isFragmentAdded) {
                _collectionContext.getHudViewController().setFocusContent(_collectionElement,
                        _contentElement);
            }
        }
    }

    public void setFragmentAdded(final boolean isFragmentAdded) {
        _isFragmentAdded = isFragmentAdded;
    }

    /**
     * Set the content element for this view controller
     *
     * @param contentElement
     *            content element
     */
    protected void setContentElement(final ContentElement contentElement) {
        // Reference comparison: passing the same object again does nothing. A new element must not
        // be null, because the log line calls getEntityId on it.
        if (_contentElement != contentElement) {
            DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "%s(%x) setContentElement %s", getClass()
                    .getSimpleName(), hashCode(), contentElement.getEntityId());
            _contentElement = contentElement;

            // If already in focus, update the hud. Otherwise, we'll rely on
            // setDistanceFromFocusCollectionElement() to do this
            if (isFocused()) {
                _collectionContext.getHudViewController().setFocusContent(_collectionElement,
                        _contentElement);
            }
        }
    }

    /**
     * @return the {@link br.com.solvanex.android.model.ContentElement}
     *         currently represented in this controller.
     */
    public ContentElement getContentElement() {
        return _contentElement;
    }

    /**
     * Should be overridden by child classes if they need to know.
     */
    void setArticleScaleToDefault() {
    }

    /**
     * Interface for notifying a collection element how far it is from other elements.
     *
     * @param distanceFromCurrentEntity
     *            how far the collection element's entity is from the current entity.
     */
    void updateFlattenedArticlePosition(final int distanceFromCurrentEntity) {
    }

    /**
     * Set the visibility of all Views immediately without animation.
     *
     * @param isVisible
     *            whether the View should be made visible or not.
     */
    void setImmediateVisibility(final boolean isVisible) {
        _isVisible = isVisible;
    }

    public void unloadController() {
        // A second call throws instead of being ignored.
        if (_isDestroyed) {
            throw new IllegalStateException(
                    "Controller is already destroyed. Should not be destroyed twice.");
        }

        _isDestroyed = true;
        // Resetting to Integer.MAX_VALUE keeps isFocused false after unloading.
        _distanceFromFocusElement = Integer.MAX_VALUE;
        _isVisible = false;
    }

    WindowSize getWindowSize() {
        return _windowSize;
    }

    int getViewableElementIndex() {
        return _viewableElementIndex;
    }

    /**
     * @return the view of the controller.
     */
    public abstract EntityView getView();

    /**
     * @return true if the current controller has everything it needs to display the referenced
     *         content element (generally meaning all downloads have finished and the preparation
     *         for display is done). False otherwise.
     */
    abstract boolean hasFinishedDownloading();

    /**
     * @return true if the current controller has finished loading the resources for the content
     *         element.
     */
    abstract boolean hasFinishedLoading();

    /**
     * @return true if the controller is visible to the user.
     */
    protected boolean isVisible() {
        return _isVisible;
    }

    /**
     * @return true if the controller is focused on and visible in the body view
     */
    protected boolean isFocused() {
        // Both conditions are needed: distance 0 alone is not enough when this controller's
        // fragment is not the activity's focus fragment. The fragments are compared by reference.
        return _distanceFromFocusElement == 0
                && _collectionContext.getFragment() == _collectionContext.getActivity()
                        .getFocusCollectionFragment();
    }

    /**
     * @param maxSize
     *            the maximum size available to this controller for articles.
     */
    void updateWindowSize(final WindowSize maxSize) {
        // The default takes one vertical slice of the WindowSize passed in. That shared object is
        // changed in place.
        maxSize.consumeVerticalSlice();
    }

    void onLifecycleUpdateStarting() {
        // The default implementation does nothing
    }

    /**
     * Assess the element's memory
     *
     * @param toPosition
     *            new position of the element.
     */
    boolean addMemoryEstimate(final WindowLocation toPosition) {
        // The base class adds no estimate. Returning true lets evaluation continue with other
        // elements.
        return true; // Continue evaluating other weights
    }

    /**
     * Pause or resume loading resources for the collection element
     *
     * @param preventContentLoading
     *            true to prevent loading, false to allow loading
     */
    void setPreventContentLoading(final boolean preventContentLoading) {
        _preventContentLoading = preventContentLoading;
    }

    /**
     * Notify observers that this controller has finished downloading
     */
    protected final void onFinishedDownloading() {
        DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Finished downloading: %s",
                _contentElement == null ? null : _contentElement.getName());
        // Dispatches even when _contentElement is null. Only the log line guards against null.
        _finishedDownloadingSignal.dispatch(this);
    }

    /**
     * Notify observers that this controller has finished loading
     */
    protected final void onFinishedLoading() {
        DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Finished loading: %s",
                _contentElement == null ? null : _contentElement.getName());
        _finishedLoadingSignal.dispatch(this);
    }

    /**
     * @return signal triggered when this controller has finished loading its content
     */
    Signal<AbstractEntityViewController> getFinishedLoadingSignal() {
        return _finishedLoadingSignal;
    }

    /**
     * @return signal triggered when this controller has finished loading its content and has laid
     *         out its views
     */
    Signal<AbstractEntityViewController> getFinishedLayoutSignal() {
        return _finishedLayoutSignal;
    }

    /**
     * @return the title to show in the splash screen
     */
    protected String getSplashScreenTitle() {
        return null;
    }

    /**
     * @return the title to show in the paywall
     */
    protected String getPaywallTitle() {
        return null;
    }

    /**
     * @return the author to show by the paywall
     */
    protected String getAuthor() {
        return null;
    }

    /**
     * Shows the splash screen.
     *
     * @param showMetadata
     *            true if the metadata should be shown
     */
    protected void showSplashScreen(final boolean showMetadata) {
        // Create the splash screen, if needed
        if (_splashScreenView == null) {
            // Created once per controller; later calls only make it visible again.
            _splashScreenView = _viewFactory.createSplashScreenView(_collectionContext.getActivity(), getView());
            // Inserted just below the paywall when one exists, so the paywall stays on top. For
            // example, a paywall at child index 3 puts the splash at 3 and moves the paywall to 4.
            // Without a paywall, -1 appends it last.
            getView().addView(_splashScreenView, _paywallView == null ? -1 : getView().indexOfChild(_paywallView));
        } else {
            // Make the splash screen visible
            _splashScreenView.setVisibility(View.VISIBLE);
        }

        // The title and element are set at most once per splash view. A later call with
        // showMetadata true does not refresh them, but a first call with false still lets a later
        // true call set them.
        if (showMetadata && !_splashScreenMetadataShown) {
            _splashScreenMetadataShown = true;

            // Set the metadata
            _splashScreenView.setTitle(getSplashScreenTitle());
            _splashScreenView.setContentElement(_contentElement);
        }
    }

    /**
     * Hides the splash screen.
     *
     * @param animationType
     *            the animation used to hide the splash screen when it is visible.
     */
    protected void hideSplashScreen(final SplashScreenView.AnimationType animationType) {
        // Nothing happens when the splash was never created or is already hidden.
        if (_splashScreenView != null && _splashScreenView.getVisibility() == View.VISIBLE) {
            // Animates only when the controller is visible and the view is attached; otherwise the
            // view is hidden at once.
            if (_isVisible && _splashScreenView.isAttachedToWindow()) {
                // Animate if visible
                _splashScreenView.animate(animationType);
            } else {
                // Otherwise, make views invisible directly
                _splashScreenView.setVisibility(View.GONE);
            }
        }
    }

    protected SplashScreenView getSplashScreenView() {
        return _splashScreenView;
    }

    /**
     * Shows the paywall
     */
    protected void showPaywall() {
        // Create the paywall, if needed
        if (_paywallView == null) {
            // Calls getEntityId, so _contentElement must be set before the first showPaywall.
            DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "%s(%x).showPaywall for %s", getClass()
                    .getSimpleName(),
                    hashCode(),
                    _contentElement.getEntityId());

            // Created once per controller; later calls take the else branch and only make it
            // visible again.
            _paywallView =
                    _viewFactory.createPaywallView(_collectionContext.getActivity(), getView(),
                            _collectionElement.getCollection(), _contentElement);
            _paywallView.setTitle(getPaywallTitle());
            _paywallView.setAuthor(getAuthor());
            _paywallView.setContentElement(_contentElement);
            // Add the paywall to the parent view, on top of all others
            getView().addView(_paywallView, -1);

            // Fade in the paywall
            if (_isVisible) {
                // Create the animation
                final AlphaAnimation animation = new AlphaAnimation(0f, 1f);
                // Fades from transparent to opaque over 500 ms. fillAfter keeps the paywall opaque
                // after the fade ends.
                animation.setDuration(500L);
                animation.setFillAfter(true);
                animation.setRepeatCount(0);
                // Starts now, so the fade begins on the next frame it is drawn.
                animation.setStartTime(AnimationUtils.currentAnimationTimeMillis());

                // When the animation is done, clear it and hide the splash screen
                final Animation.AnimationListener listener = new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(final Animation animation) {
                        // do nothing
                    }

                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        // The splash is hidden only after the paywall fully covers it, so no gap
                        // shows between the two.
                        _paywallView.clearAnimation();
                        if (_splashScreenView != null) {
                            hideSplashScreen(SplashScreenView.AnimationType.FADE_AND_HIDE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(final Animation anim) {
                        // do nothing
                    }
                };
                animation.setAnimationListener(listener);

                // Apply the animation
                _paywallView.setAnimation(animation);

            } else {
                // Hide the splash screen (no animation)
                if (_splashScreenView != null) {
                    // When not visible there is no fade, so the splash goes away at once.
                    _splashScreenView.setVisibility(View.GONE);
                }
            }
        } else {
            // Make the paywall visible
            _paywallView.setVisibility(View.VISIBLE);
        }

        // Runs on every call, for a new or a reused paywall. After it, the element is marked as
        // paywalled and finishedLayout is dispatched every time, even if the paywall was already
        // visible.
        _paywallView.updateAuthenticationState();

        // Track that the paywall is shown in the collection
        _collectionElement.setPaywallShown(true);

        // Notify the world
        _finishedLayoutSignal.dispatch(this);
    }

    /**
     * Hides the paywall if its visible.
     */
    protected void hidePaywall() {
        // The element is marked as no longer paywalled even when no paywall was ever created.
        if (_paywallView != null && _paywallView.getVisibility() == View.VISIBLE) {
            if (_isVisible && _paywallView.isAttachedToWindow()) {
                // Animate if visible
                _paywallView.hidePaywall();
            } else {
                // Otherwise, make views invisible directly
                _paywallView.setVisibility(View.GONE);
            }
        }

        // Track that the paywall is no longer shown in the collection
        _collectionElement.setPaywallShown(false);
        // The finished layout signal is not dispatched here
    }

    private void showUpdatePill() {
        // The margin is adjusted only on creation, so the action bar and status bar offset is
        // never added twice.
        if (_updatePill == null) {
            // Create the update pill
            _updatePill = _viewFactory.createUpdatePill(_collectionContext.getActivity(), getView());
            _updatePill.setViewController(this);

            // Add the update pill to the parent view, on top of all
            // others
            getView().addView(_updatePill, -1);

            // Determine the top margin: 0 unless the hud visibility is the default, otherwise the
            // height of the action bar plus the height of the status bar
            final ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) _updatePill.getLayoutParams();
            // With the DEFAULT hud, an action bar of 168 px and a status bar of 72 px on a margin
            // of 0 give a top margin of 240. Any other hud visibility adds nothing.
            int extraTopMargin = 0;
            final ChromeCustomization.HudVisibility hudVisibility = _chromeCustomization.getHudVisibility();
            if (hudVisibility == ChromeCustomization.HudVisibility.DEFAULT) {
                extraTopMargin =
                        _deviceUtils.getActionBarHeight(_collectionContext.getActivity())
                                + _deviceUtils.getStatusBarHeight();
            }
            mlp.setMargins(mlp.leftMargin, mlp.topMargin + extraTopMargin, mlp.rightMargin,
                    mlp.bottomMargin);

            // Make the update pill visible
            _updatePill.setVisibility(View.VISIBLE);
        } else {
            // Make the update pill visible
            _updatePill.setVisibility(View.VISIBLE);
        }
    }

    private void hideUpdatePill() {
        if (_updatePill != null) {
            // Hide the update pill (no animation)
            _updatePill.setVisibility(View.GONE);
        }
    }

    protected boolean needsUpdatePill() {
        // Defaults to whether an update can be applied; subclasses may override it.
        return hasApplicableUpdate();
    }

    protected boolean hasApplicableUpdate() {
        // Only the top-level element offers updates. Either the publication or the drawer
        // collection element being updatable is enough.
        return _collectionContext.isTopLevelElement()
                // Check Publication
                && (_collectionContext.getPublication().canUpdate()
                // Check Issue
                || _collectionContext.getDrawerCollectionElement().canUpdate());
    }

    /**
     * Synchronized so the check and the flip of _isUpdatePillShown happen as one step. Because the
     * flag changes before the UI work is posted, repeated calls post a show or hide only once per
     * change. With AutoApplyUpdate set (default false), the pill is skipped and the update is
     * applied on every call while one is available.
     */
    protected synchronized void updateUpdatePill() {
        final boolean needsPill = needsUpdatePill();

        if (needsPill
                && _preferencesService.getBoolean("AutoApplyUpdate", false)) {
            // Update
            applyUpdate();
        } else if (needsPill && !_isUpdatePillShown) {
            // Show the pill
            _isUpdatePillShown = true;

            // View changes are posted to the UI thread, while the flag was already set under the
            // lock.
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Show the pill
                    showUpdatePill();
                }
            });
        } else if (!needsPill && _isUpdatePillShown) {
            // Hide the pill
            _isUpdatePillShown = false;

            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Hide the pill
                    hideUpdatePill();
                }
            });
        }
    }

    public void onUpdatePillTapped(final UpdatePill updatePill) {
        // Validate
        if (updatePill == _updatePill) {
            applyUpdate();
        }
    }

    private void applyUpdate() {
        // If is content element is the top level content element, and it can be updated
        if (_collectionContext.isTopLevelElement()
                && (_collectionContext.getPublication().canUpdate() || _collectionContext
                        .getDrawerCollectionElement().canUpdate())) {
            _collectionContext.getPublication().update(true);
            _collectionContext.getDrawerCollectionElement().getUnversionedReference()
                    .update(true);

            // The reset starts an activity, so it is posted to the UI thread after both updates
            // are requested.
            _threadUtils.runOnUiThread(_resetWorld);
        }
    }

    /**
     * @return the {@link br.com.solvanex.android.model.joins.CollectionElement} for this
     *         controller
     */
    public CollectionElement getCollectionElement() {
        return _collectionElement;
    }

    public Bundle onSaveInstanceState() {
        // Stays null when no paywall exists, so nothing is saved for a controller without one.
        Bundle savedInstanceState = null;
        if (_paywallView != null) {
            savedInstanceState = new Bundle();
            savedInstanceState.putParcelable("paywall_view_saved_state",
                    _paywallView.onSaveInstanceState());
        }
        DpsLog.d(DpsLogCategory.VIEW_CONTROLLER,
                "AbstractEntityViewController(%s@%x).onSaveInstanceState(%x)", getClass()
                        .getSimpleName(), hashCode(),
                savedInstanceState != null ? savedInstanceState.hashCode() : 0);
        return savedInstanceState;
    }

    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        DpsLog.d(DpsLogCategory.VIEW_CONTROLLER,
                "AbstractEntityViewController(%s@%x).onRestoreInstanceState(%x)", getClass()
                        .getSimpleName(), hashCode(),
                savedInstanceState != null ? savedInstanceState.hashCode() : 0);
        // Restores only into a paywall that already exists. A paywall created later does not
        // receive the saved state.
        if (_paywallView != null && savedInstanceState != null) {
            _paywallView.onRestoreInstanceState(savedInstanceState
                    .getParcelable("paywall_view_saved_state"));
        }
    }

    /**
     * Set the lifecycle state of the article.
     *
     * @param location
     *            the location of the article.
     * @param lifecycle
     *            article lifecycle state to be active on.
     */
    abstract void setContentLifecycle(final WindowLocation location, final IContentLifecycle.LifecycleState lifecycle);

}
