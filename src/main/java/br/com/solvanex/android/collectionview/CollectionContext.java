/*
 * Holds the state and collaborators shared by one displayed collection fragment. The constructor
 * builds a scroll position manager, a collection download manager, a back stack, a navigation
 * controller, an overlay binding service and a metering dwell manager, and passes this context to
 * several of them. Callers reach those collaborators through the getters and get cached video
 * overlay view models from getOverlay. onDestroy must be called to release the download and scroll
 * managers.
 */
package br.com.solvanex.android.collectionview;

import br.com.solvanex.android.articlemodel.Dimension;
import br.com.solvanex.android.articlemodel.Overlay;
import br.com.solvanex.android.articlemodel.VideoOverlay;
import br.com.solvanex.android.collectionview.controller.BackStackManager;
import br.com.solvanex.android.collectionview.controller.CollectionScrollPositionManager;
import br.com.solvanex.android.collectionview.controller.HudViewController;
import br.com.solvanex.android.collectionview.controller.NavigationController;
import br.com.solvanex.android.collectionview.controller.ViewControllerFactory;
import br.com.solvanex.android.collectionview.model.AbstractContentViewModel;
import br.com.solvanex.android.collectionview.model.VideoOverlayViewModel;
import br.com.solvanex.android.collectionview.paywall.MeteringDwellManager;
import br.com.solvanex.android.content.overlays.binding.OverlayBindingActionService;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.Publication;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.model.joins.UnversionedReference;
import br.com.solvanex.android.operation.download.ApplicationDownloadManager;
import br.com.solvanex.android.operation.download.CollectionDownloadManager;

import java.util.HashMap;
import java.util.Map;

public class CollectionContext
{
    private final CollectionActivity _activity;
    private final HudViewController _hudViewController;
    private final CollectionElement _collectionElement;
    private final Collection _displayedCollection;
    private final UnversionedReference<Publication> _publication;
    private final CollectionElement _drawerCollectionElement;
    private final CollectionFragment _fragment;
    private final OverlayBindingActionService _bindingService;
    private final CollectionScrollPositionManager _scrollPositionManager;
    private final CollectionDownloadManager _collectionDownloadManager;
    private final ApplicationDownloadManager _applicationDownloadManager;
    private final BackStackManager _backStackManager;
    private final NavigationController _navController;
    private final MeteringDwellManager _meteringDwellManager;

    /**
     * Caches one view model per overlay, keyed by the overlay's equals and hashCode. Guarded by
     * synchronizing on the map itself, and never cleared here.
     */
    private final Map<Overlay, AbstractContentViewModel<?>> _currentOverlays = new HashMap<>();
    /**
     * Written by setTargetDimension, but no method shown here reads it.
     */
    private Dimension _targetDimension = null;

    public CollectionContext(CollectionActivity activity,
                             HudViewController hudViewController,
                             CollectionElement collectionElement,
                             UnversionedReference<Publication> publication,
                             CollectionElement drawerCollectionElement,
                             CollectionFragment fragment,
                             ApplicationDownloadManager applicationDownloadManager,
                             ViewControllerFactory controllerFactory,
                             boolean isDirectOpenTo)
    {
        _activity = activity;
        _hudViewController = hudViewController;
        _collectionElement = collectionElement;
        // Captured once here, while getCollection casts the element's content again on every call.
        // Both casts throw ClassCastException if the content element is not a Collection.
        _displayedCollection = (Collection) collectionElement.getContentElement();
        _publication = publication;
        _drawerCollectionElement = drawerCollectionElement;
        _fragment = fragment;
        _bindingService = controllerFactory.createOverlayBindingActionService(fragment);
        // The scroll position manager must exist before the download manager and the metering
        // dwell manager, because both receive it.
        _scrollPositionManager = controllerFactory.createCollectionScrollPositionManager(_collectionElement, (Collection)_collectionElement.getContentElement(), CollectionScrollPositionManager.ScrollPositionManagerMode.COLLECTION_FRAGMENT, isDirectOpenTo);
        _collectionDownloadManager = controllerFactory.createCollectionDownloadManager((Collection) collectionElement.getContentElement(), _scrollPositionManager);
        _applicationDownloadManager = applicationDownloadManager;
        // Registers the download manager with the application-wide manager. onDestroy removes it
        // again, so the two calls must stay paired.
        _applicationDownloadManager.addFragmentDownloadManager(_collectionDownloadManager);
        _backStackManager = new BackStackManager();
        _navController = new NavigationController(_backStackManager);

        // Both postConstruct calls run while the constructor is still in progress, so
        // _meteringDwellManager is still null at that point. Code reached from these calls must
        // not depend on getMeteringDwellManager.
        _bindingService.postConstruct(this);
        _navController.postConstruct(this);

        _meteringDwellManager = controllerFactory.createMeteringDwellManager(this, _scrollPositionManager);
    }

    public CollectionActivity getActivity()
    {
        return _activity;
    }

    public CollectionFragment getFragment()
    {
        return _fragment;
    }

    public OverlayBindingActionService getOverlayBindingActionService()
    {
        return _bindingService;
    }

    public CollectionDownloadManager getCollectionDownloadManager()
    {
        return _collectionDownloadManager;
    }

    public NavigationController getNavigationController()
    {
        return _navController;
    }

    public MeteringDwellManager getMeteringDwellManager()
    {
        return _meteringDwellManager;
    }

    public CollectionScrollPositionManager getScrollPositionManager()
    {
        return _scrollPositionManager;
    }

    public CollectionElement getCollectionElement() { return _collectionElement; }
    public Collection getCollection() { return (Collection) _collectionElement.getContentElement(); }
    public Collection getDisplayedCollection() { return _displayedCollection; }

    public UnversionedReference<Publication> getPublication() {
        return _publication;
    }

    public CollectionElement getDrawerCollectionElement() { return _drawerCollectionElement; }
    public Collection getDrawerCollection() { return (Collection) _drawerCollectionElement.getContentElement(); }

    public HudViewController getHudViewController() { return _hudViewController; }

    /**
     * Reads the focus element from the scroll position manager's current position on each call, so
     * the result follows scrolling.
     */
    public CollectionElement getCollectionElementInFocus()
    {
        return _scrollPositionManager.getScrollPosition().getFocusElement();
    }

    public void setTargetDimension(Dimension dim)
    {
        _targetDimension = dim;
    }

    /**
     * Returns the cached view model for the overlay, or creates one on the first request. Only a
     * VideoOverlay gets one; any other overlay yields null and nothing is stored, so every later
     * call for it repeats the type check. The collection element comes from the passed
     * collectionContext, not from this instance.
     */
    public AbstractContentViewModel<?> getOverlay(CollectionContext collectionContext, DynamicContentContext contentContext, Overlay overlay)
    {
        AbstractContentViewModel<?> viewModel;
        // The whole lookup and insert runs under one lock, so two threads asking for the same
        // video overlay end up sharing a single view model.
        synchronized(_currentOverlays)
        {
            viewModel = _currentOverlays.get(overlay);
            if (viewModel == null)
            {
                if (overlay instanceof VideoOverlay)
                {
                    viewModel = new VideoOverlayViewModel((VideoOverlay)overlay, contentContext.getDynamicContent(), collectionContext.getCollectionElement());
                    _currentOverlays.put(overlay, viewModel);
                }
                else
                {
                    // only video overlays get a view model
                    return null;
                }
            }
        }
        return viewModel;
    }

    /**
     * Purges the collection download manager before unregistering it. The overlay cache and the
     * navigation objects are left as they are.
     */
    public void onDestroy()
    {
        _collectionDownloadManager.purgeAndDestroy();
        _applicationDownloadManager.removeFragmentDownloadManager(_collectionDownloadManager);
        _scrollPositionManager.onDestroy();
    }

    /**
     * Compares references with ==, not equals, so this is true only when the drawer element and
     * the displayed element are the same object.
     */
    public boolean isTopLevelElement()
    {
        return _drawerCollectionElement == _collectionElement;
    }
}
