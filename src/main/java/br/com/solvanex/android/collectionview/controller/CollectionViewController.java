/*
 * Sets up a collection fragment's pager and keeps it in step with focus. The constructor injects
 * dependencies, registers listeners and starts resolving the LoadAt on the background executor.
 * Resolving may block on publication and collection refreshes, then posts createContext to the UI
 * thread. createContext reads the scroll position, scrolls the pager and builds controllers; page
 * selections, outside position changes, memory signals and layout changes re-run the same focus,
 * controller and lifecycle steps. _controllers, _focusIndex, _viewableElements and _pageDimension
 * are UI-thread state, and posted runnables check _isDestroyed so that nothing runs after
 * onDestroy.
 */
package br.com.solvanex.android.collectionview.controller;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.articlemodel.Dimension;
import br.com.solvanex.android.auth.AuthenticationModel;
import br.com.solvanex.android.collectionview.CollectionActivity;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.collectionview.CollectionFragment;
import br.com.solvanex.android.collectionview.pinning.PinManager;
import br.com.solvanex.android.collectionview.view.CollectionView;
import br.com.solvanex.android.collectionview.view.SplashScreenView;
import br.com.solvanex.android.content.MediaPlaybackManager;
import br.com.solvanex.android.content.MemoryManager;
import br.com.solvanex.android.content.delegates.IContentLifecycle;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.entitlement.EntitlementService;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.CollectionScrollPosition;
import br.com.solvanex.android.model.FilteredCollection;
import br.com.solvanex.android.model.Publication;
import br.com.solvanex.android.model.factory.EntityFactory;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.model.joins.UnversionedReference;
import br.com.solvanex.android.model.vo.CollectionDescriptor;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationFactory;
import br.com.solvanex.android.operation.OperationManager;
import br.com.solvanex.android.operation.download.ApplicationDownloadManager;
import br.com.solvanex.android.placeholder.peekaboo.PeekabooManager;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.utils.NetworkUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;
import br.com.solvanex.android.utils.factories.ViewFactory;
import br.com.solvanex.android.webview.DpsCordovaWebViewFactory;

/**
 * Drives one collection fragment. It resolves the fragment's LoadAt to the collection element to
 * show (off the UI thread, refreshing shell collections first), builds the fragment's
 * CollectionContext and hands it to the fragment, and then keeps an entity controller for the
 * focused element and its neighbours (two on each side) in the horizontal CollectionView. Every
 * change of focus (a swipe, a navigation, new elements) runs a lifecycle pass: the controllers are
 * told their distance and window location, and their content is loaded or released within the
 * memory budget of MemoryManager.
 */
public class CollectionViewController implements CollectionView.OnPageChangeListener {

    /** Controllers are kept for the focus and this many elements on each side. */
    private static final int WINDOW_RADIUS = 2;
    /** How long resolving waits for a refresh or load of the collection. */
    private static final long LOAD_TIMEOUT_SECONDS = 60;

    /**
     * Filled by the inject call at the top of the constructor, which comes before any use of these
     * fields.
     */
    @Inject BackgroundExecutor _executor;
    @Inject EntityFactory _entityFactory;
    @Inject ViewFactory _viewFactory;
    @Inject ViewControllerFactory _controllerFactory;
    @Inject MemoryManager _memoryManager;
    @Inject ThreadUtils _threadUtils;
    @Inject MediaPlaybackManager _mediaManager;
    @Inject PeekabooManager _peekabooManager;
    @Inject NetworkUtils _networkUtils;
    @Inject EntitlementService _entitlementService;
    @Inject CollectionViewUtils _collectionViewUtils;
    @Inject ApplicationDownloadManager _applicationDownloadManager;
    @Inject AuthenticationModel _authenticationModel;
    @Inject DpsCordovaWebViewFactory _webViewFactory;
    @Inject PinManager _pinManager;
    @Inject OperationManager _operationManager;
    @Inject OperationFactory _operationFactory;

    private final CollectionActivity _activity;
    private final HudViewController _hudViewController;
    private final CollectionFragment _fragment;
    private final CollectionView _view;
    /**
     * May be null: resolving then uses the top-level content type, so none of the switch cases
     * that read it run.
     */
    private final LoadAt _loadAt;

    /**
     * Stays null until createContext runs on the UI thread; handlers and public methods that use
     * it check for null first.
     */
    private CollectionContext _collectionContext = null;
    /** Entity controllers by viewable index. */
    private final Map<Integer, AbstractEntityViewController> _controllers = new HashMap<Integer, AbstractEntityViewController>();
    /**
     * Replaced, not changed in place, by readScrollPosition, which copies the position's list; an
     * index into it is also a key of _controllers.
     */
    private List<CollectionElement> _viewableElements = new ArrayList<CollectionElement>();
    /**
     * Kept within the bounds of _viewableElements by readScrollPosition's clamp and
     * onPageSelected's range check.
     */
    private int _focusIndex = 0;
    /**
     * True while the fragment shows the browse page of its own collection (one page) instead of
     * the collection's elements; an in-place navigation to an element ends it.
     */
    private boolean _showsBrowsePage = false;
    /**
     * Set from the first non-zero view size, taken either by updateControllers or by the layout
     * listener.
     */
    private Dimension _pageDimension = null;
    /**
     * Each controller created later whose element id has an entry in this bundle is restored from
     * that entry.
     */
    private Bundle _savedState = null;
    private boolean _isFragmentAdded = true;
    /**
     * Set first in onDestroy; runnables that were posted before it check the flag and return.
     */
    private boolean _isDestroyed = false;

    public CollectionViewController(CollectionActivity activity, HudViewController hudViewController,
            CollectionFragment fragment, CollectionView view, LoadAt loadAt) {
        // Must run before the listener registration below, because that registration reads the
        // injected _memoryManager.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _activity = activity;
        _hudViewController = hudViewController;
        _fragment = fragment;
        _view = view;
        _loadAt = loadAt;

        _view.setOnPageChangeListener(this);
        _view.addOnLayoutChangeListener(_layoutChangeListener);
        // Both memory signals share one handler, which reruns the lifecycle pass on the UI thread.
        _memoryManager.getInvalidateReservedMemorySignal().add(_lifecycleInvalidatedHandler);
        _memoryManager.getOutOfMemorySignal().add(_lifecycleInvalidatedHandler);

        // Resolving can wait up to a minute on each refresh, so it runs off the UI thread.
        _executor.execute(_resolveRunnable);
    }

    public CollectionContext getCollectionContext() {
        return _collectionContext;
    }

    /*
     * Resolving the LoadAt
     */

    private final Runnable _resolveRunnable = new Runnable() {
        @Override
        public void run() {
            // On any failure the error is logged and no context is made, so the fragment never
            // receives setCollectionContext.
            try {
                resolveAndCreateContext();
            } catch (Throwable t) {
                DpsLog.e(DpsLogCategory.VIEW_CONTROLLER, t, "Failed to load %s", _loadAt);
            }
        }
    };

    /**
     * Runs on the executor thread. It can wait on as many as three operations (publication
     * refresh, collection refresh, loadAtAsync), each capped at LOAD_TIMEOUT_SECONDS.
     */
    private void resolveAndCreateContext() throws Exception {
        final UnversionedReference<Publication> publicationRef = MainApplication.getPublication();
        Publication publication = publicationRef.getCurrent();
        // A first launch has only the shell publication of the settings: its top-level content
        // comes with the refresh.
        if (publication.isShell()) {
            // After the refresh the reference is read again, so the publication whose top-level
            // content is used is the one the reference now holds.
            waitForOperation(publication.refresh());
            publication = publicationRef.getCurrent();
        }
        CollectionElement topLevelElement = publication.getTopLevelContent();

        CollectionElement drawerElement = topLevelElement;
        // The drawer keeps the top-level element unless the given id resolves to a stored row.
        if (_loadAt != null && _loadAt.getTopLevelCollectionElementId() != null) {
            CollectionElement element = queryElement(_loadAt.getTopLevelCollectionElementId());
            if (element != null) {
                drawerElement = element;
            }
        }

        LoadAt.Type type = _loadAt != null ? _loadAt.getType() : LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT;
        CollectionElement element = null;
        boolean isDirectOpenTo = false;
        String focusName = null;

        switch (type) {
            case LOAD_VIA_ELEMENT_ID_DIRECT:
                isDirectOpenTo = true;
                element = queryElement(_loadAt.getCollectionElementId());
                break;
            case LOAD_VIA_ELEMENT_ID_INDIRECT:
            case LOAD_VIA_GET_ENTITY:
            case LOAD_VIA_LOCAL_CACHE:
                element = queryElement(_loadAt.getCollectionElementId());
                break;
            case LOAD_VIA_FIND_ELEMENT:
                // For example, a parent target that opens to BROWSE_PAGE with no child target
                // gives false, so the browse page is shown; any child target, or no parent target
                // at all, gives true.
                isDirectOpenTo = _loadAt.getChildTarget() != null || _loadAt.getParentTarget() == null
                        || _loadAt.getParentTarget().openTo != Collection.OpenTo.BROWSE_PAGE;
                if (_loadAt.getCollectionElementId() != null && _loadAt.getCollectionElementId() >= 0) {
                    element = queryElement(_loadAt.getCollectionElementId());
                }
                // When no element is found by id, a filtered collection named by the parent target
                // is wrapped in a new element at position zero.
                if (element == null && _loadAt.getParentTarget() != null) {
                    FilteredCollection collection = _entityFactory.getOrCreateFilteredCollection(_loadAt.getParentTarget().name);
                    element = _entityFactory.createCollectionElementForSideloading(null, collection, 0, 0);
                }
                if (_loadAt.getChildTarget() != null) {
                    focusName = _loadAt.getChildTarget().name;
                }
                break;
            case LOAD_VIA_SEARCH:
            case LOAD_VIA_SEARCH_RESULT:
                // A search opens to its results' browse page; a tapped result opens directly.
                isDirectOpenTo = type == LoadAt.Type.LOAD_VIA_SEARCH_RESULT;
                element = createSearchElement(publication, _loadAt.getSearchString());
                if (_loadAt.getChildTarget() != null) {
                    focusName = _loadAt.getChildTarget().name;
                }
                break;
            case LOAD_VIA_SIDELOADING:
            case LOAD_VIA_PHONEGAP_SERVER:
                // The element stays null here, so the check below falls back to the top level.
                DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "%s is not supported by this viewer; showing the top level", type);
                break;
            case LOAD_VIA_TOP_LEVEL_CONTENT:
            default:
                // Only a navigation from a fragment (the drawer) targets one of the top level's
                // elements; a start or a restart opens the top level as its collection opens.
                isDirectOpenTo = _loadAt != null && _loadAt.getTopLevelCollectionElementId() != null;
                break;
        }
        // An unknown id, a search with no keyword or no search href, or an unsupported type all
        // end here and show the top level.
        if (element == null) {
            element = topLevelElement;
        }

        Collection collection = (Collection) element.getContentElement();
        Operation refresh = null;
        // A shell, or a collection with no leading chunk, has no elements to show yet. The refresh
        // is kept so a failed search can show it, and the content element is read again
        // afterwards.
        if (collection.isShell() || collection.getLeadingChunk() == null) {
            waitForOperation(refresh = collection.refresh());
            collection = (Collection) element.getContentElement();
        }
        // focusName is only set by find-element and search loads that carry a child target.
        if (focusName != null) {
            if (type == LoadAt.Type.LOAD_VIA_FIND_ELEMENT && _loadAt.getChildTarget() != null) {
                // Loads the page of elements that holds the target.
                waitForOperation(collection.loadAtAsync(collection,
                        new LoadAtTarget(type, _loadAt.getChildTarget())));
            }
            // The focus is stored by name with this controller as caller; the position handler
            // ignores changes whose caller is this controller.
            element.setScrollPosition(new CollectionScrollPosition(focusName),
                    new NavigationController.ScrollDescriptor(this, false), false);
        }
        // This check comes after the refresh. A search that is still empty shows its failed
        // refresh; any other failure only logs, and no context is built.
        if (collection.isShell() || collection.getLeadingChunk() == null) {
            DpsLog.e(DpsLogCategory.VIEW_CONTROLLER, "Collection %s could not be loaded (online=%b)",
                    collection.getName(), _networkUtils.isOnline());
            if (collection.isSearch() && refresh != null) {
                showFailedSearch(element, refresh);
            }
            return;
        }

        final CollectionElement resolvedElement = element;
        final CollectionElement resolvedDrawerElement = drawerElement;
        final boolean directOpenTo = isDirectOpenTo;
        // A direct open never shows the browse page; otherwise the collection's own openTo setting
        // decides.
        final boolean browsePage = !isDirectOpenTo && collection.getOpenTo() == Collection.OpenTo.BROWSE_PAGE;
        // The context is built on the UI thread. The _isDestroyed check drops the result when the
        // fragment went away during the blocking waits.
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!_isDestroyed) {
                    _showsBrowsePage = browsePage;
                    createContext(resolvedElement, publicationRef, resolvedDrawerElement, directOpenTo);
                }
            }
        });
    }

    /**
     * A search without results stays a shell, so no context can be built for it: its page shows
     * the refresh's failure (the user-facing "no results" message) on a splash screen instead, and
     * the toolbar names the search rather than the page left behind.
     */
    private void showFailedSearch(final CollectionElement element, final Operation refresh) {
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!_isDestroyed) {
                    // The splash is added straight to the pager, because without a context there
                    // are no controllers whose views could hold it.
                    SplashScreenView splash = _viewFactory.createSplashScreenView(_activity, _view);
                    _view.addView(splash);
                    splash.setTitle(element.getContentElement().getTitle());
                    splash.setOperation(refresh, null);
                    _hudViewController.setFocusContent(element, element.getContentElement());
                }
            }
        });
    }

    /**
     * A null or negative id returns null with no query. The DAO is read under the shared database
     * lock, and its result is null when no row matches.
     */
    private static CollectionElement queryElement(Integer id) throws SQLException {
        if (id == null || id < 0) {
            return null;
        }
        synchronized (CollectionElement.DATABASE_LOCK) {
            return CollectionElement.getDao().queryForId(id);
        }
    }

    /**
     * A new search collection for the keyword, as the parent of its results.
     */
    private CollectionElement createSearchElement(Publication publication, String keyword) {
        // Null here makes the caller fall back to the top-level element.
        if (keyword == null || publication.getSearchHref() == null) {
            return null;
        }
        String href = publication.getSearchHref();
        CollectionDescriptor descriptor = new CollectionDescriptor();
        descriptor.isSearch = true;
        descriptor.searchKeyword = keyword;
        descriptor.name = "search";
        descriptor.title = keyword;
        descriptor.entityId = "search:" + keyword;
        // With a search href of /search and the keyword red shoes, this gives
        // /search?q=red%20shoes; with /search?lang=pt it gives /search?lang=pt&q=red%20shoes.
        descriptor.selfHref = href + (href.contains("?") ? "&" : "?") + "q=" + Uri.encode(keyword);
        FilteredCollection search = _entityFactory.createSearch(descriptor);
        return _entityFactory.createCollectionElementForSideloading(null, search, 0, 0);
    }

    /**
     * Blocks until the operation is done (or the timeout passes). Null means nothing to wait for.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void waitForOperation(Operation operation) throws InterruptedException {
        if (operation == null) {
            return;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        Signal.Handler handler = new Signal.Handler<Operation>() {
            @Override
            public void onDispatch(Operation op) {
                if (op.isDone()) {
                    latch.countDown();
                }
            }
        };
        // The handler is added before isDone is checked. A completion that happens between the two
        // steps is still seen, either by the check or by the handler counting the latch down.
        operation.getStateChangeSignal().add(handler);
        if (!operation.isDone()) {
            // The await result is ignored: after a timeout the caller goes on, and its later shell
            // or leading-chunk checks catch an unfinished load.
            latch.await(LOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        }
        operation.getStateChangeSignal().remove(handler);
    }

    private void createContext(CollectionElement element, UnversionedReference<Publication> publicationRef,
            CollectionElement drawerElement, boolean isDirectOpenTo) {
        _collectionContext = _controllerFactory.createCollectionContext(_activity, _hudViewController,
                element, publicationRef, drawerElement, _fragment, _applicationDownloadManager, isDirectOpenTo);
        // A layout that happened before the context existed has already recorded the page size, so
        // the new context gets that size here.
        if (_pageDimension != null) {
            _collectionContext.setTargetDimension(_pageDimension);
        }
        // From this point, focus changes made by others move the pager through
        // _positionChangedHandler.
        _collectionContext.getScrollPositionManager().getPositionChangedSignal().add(_positionChangedHandler);
        _view.setPagingEnabled(_collectionContext.getCollection().isHorizontalNavigationEnabled());

        // The order matters: focus and elements are read first, then the pager is scrolled and the
        // controllers are built, and the fragment receives the context last.
        readScrollPosition();
        _view.scrollToPage(_focusIndex, false);
        updateControllers();

        _fragment.setCollectionContext(_collectionContext);
    }

    /*
     * Focus and controllers
     */

    private void readScrollPosition() {
        // In browse-page mode the pager holds one page, the context's own element, whatever the
        // saved position says.
        if (_showsBrowsePage) {
            _viewableElements = new ArrayList<CollectionElement>();
            _viewableElements.add(_collectionContext.getCollectionElement());
            _focusIndex = 0;
            _view.setPageCount(1);
            return;
        }
        CollectionScrollPosition position = _collectionContext.getScrollPositionManager().getScrollPosition();
        List<CollectionElement> elements = position.getViewableElements();
        _viewableElements = elements != null ? new ArrayList<CollectionElement>(elements) : new ArrayList<CollectionElement>();
        // For example, a focus of 7 with 3 elements gives 2; an empty list gives max(0, min(f,
        // -1)), which is 0.
        _focusIndex = Math.max(0, Math.min(position.getFocusIndex(), _viewableElements.size() - 1));
        _view.setPageCount(_viewableElements.size());
    }

    /**
     * The user settled the pager on another page.
     */
    @Override
    public void onPageSelected(int page) {
        // Ignores calls made before the context exists, a reselection of the current page, and
        // pages outside the element list.
        if (_collectionContext == null || page == _focusIndex || page < 0 || page >= _viewableElements.size()) {
            return;
        }
        CollectionScrollPositionManager manager = _collectionContext.getScrollPositionManager();
        CollectionScrollPosition current = manager.getScrollPosition();
        CollectionElement element = _viewableElements.get(page);
        _focusIndex = page;
        // The page index fills all three index slots; the chunk and element list are kept. This
        // controller is named as caller, so its own position handler skips the change.
        manager.setScrollPosition(new CollectionScrollPosition(page, page, page,
                        element.getContentElement().getName(), current.getChunk(), current.getViewableElements()),
                new NavigationController.ScrollDescriptor(this, false), false, false);
        updateControllers();
    }

    /**
     * Focus changes made by others (navigation, back, new elements) move the pager.
     */
    private final Signal.Handler<PropertyChange<CollectionScrollPositionManager>> _positionChangedHandler =
            new Signal.Handler<PropertyChange<CollectionScrollPositionManager>>() {
        @Override
        public void onDispatch(final PropertyChange<CollectionScrollPositionManager> change) {
            // The origin decides three things: whether the change is our own echo, whether to
            // animate, and whether a NavigationController made it.
            final Object origin = change.getOrigin();
            if (origin instanceof NavigationController.ScrollDescriptor
                    && ((NavigationController.ScrollDescriptor) origin).caller == CollectionViewController.this) {
                return;
            }
            final boolean animate = origin instanceof NavigationController.ScrollDescriptor
                    && ((NavigationController.ScrollDescriptor) origin).animate;
            final boolean navigated = origin instanceof NavigationController.ScrollDescriptor
                    && ((NavigationController.ScrollDescriptor) origin).caller instanceof NavigationController;
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A browse page stays up unless a NavigationController moved the focus; other
                    // outside changes leave it alone.
                    if (_isDestroyed || _collectionContext == null || (_showsBrowsePage && !navigated)) {
                        return;
                    }
                    // Any navigation that gets this far ends browse-page mode, so the element list
                    // is read from the position again.
                    _showsBrowsePage = false;
                    readScrollPosition();
                    _view.scrollToPage(_focusIndex, animate);
                    updateControllers();
                }
            });
        }
    };

    /**
     * Keeps controllers for the window around the focus, drops the others, and runs a lifecycle
     * pass. UI thread only.
     */
    private void updateControllers() {
        if (_collectionContext == null || _isDestroyed) {
            return;
        }
        // The page size is taken here if no layout callback has set it yet and the view already
        // has a size.
        if (_pageDimension == null && _view.getWidth() > 0 && _view.getHeight() > 0) {
            _pageDimension = new Dimension(_view.getWidth(), _view.getHeight());
        }
        // For example, with focus 4 and 6 elements the window is 2 to 5. With no elements last is
        // -1, so no controllers are created.
        int first = Math.max(0, _focusIndex - WINDOW_RADIUS);
        int last = Math.min(_viewableElements.size() - 1, _focusIndex + WINDOW_RADIUS);

        // Drop controllers outside the window, or whose index now holds another element.
        for (Integer index : new ArrayList<Integer>(_controllers.keySet())) {
            AbstractEntityViewController controller = _controllers.get(index);
            // An index that now holds a different element, such as after elements were inserted
            // before the focus, loses its old controller.
            boolean stale = index < first || index > last
                    || controller.getCollectionElement().getId() != _viewableElements.get(index).getId();
            if (stale) {
                removeController(index);
            }
        }

        for (int index = first; index <= last; index++) {
            int distance = index - _focusIndex;
            AbstractEntityViewController controller = _controllers.get(index);
            if (controller == null) {
                controller = _controllerFactory.createEntityViewController(_collectionContext,
                        _viewableElements.get(index), Math.abs(distance), index, distance == 0, false);
                _controllers.put(index, controller);
                _view.addView(controller.getView());
                controller.setFragmentAdded(_isFragmentAdded);
                // Saved states are keyed by element id, not by index, so a restored controller
                // finds its state even if its index changed.
                if (_savedState != null) {
                    Bundle state = _savedState.getBundle(String.valueOf(controller.getCollectionElement().getId()));
                    if (state != null) {
                        controller.onRestoreInstanceState(state);
                    }
                }
            }
            controller.setMaxDimensions(_pageDimension, index);
            controller.updateFlattenedArticlePosition(distance);
            controller.setDistanceFromFocusCollectionElement(Math.abs(distance), distance == 0);
            // Only the focused controller is made visible immediately.
            controller.setImmediateVisibility(distance == 0);
        }
        // Every path through updateControllers ends with a lifecycle pass over the new window.
        runLifecyclePass();
    }

    private void removeController(int index) {
        AbstractEntityViewController controller = _controllers.remove(index);
        if (controller != null) {
            // The view is read before unloadController, and is removed from the pager only after
            // the controller has unloaded.
            View view = controller.getView();
            controller.unloadController();
            _view.removeView(view);
        }
    }

    /**
     * For example, a distance of 2 gives FAR_RIGHT and -3 gives FAR_LEFT; only plus or minus 1 are
     * NEAR.
     */
    private static WindowLocation getWindowLocation(int distance) {
        switch (distance) {
            case 0:
                return WindowLocation.IN_VIEW;
            case 1:
                return WindowLocation.NEAR_RIGHT;
            case -1:
                return WindowLocation.NEAR_LEFT;
            default:
                return distance > 0 ? WindowLocation.FAR_RIGHT : WindowLocation.FAR_LEFT;
        }
    }

    /**
     * Tells every controller its window location and lifecycle state, nearest first, within the
     * memory budget: what no longer fits is left OUTSIDE.
     */
    private void runLifecyclePass() {
        if (_memoryManager.isMemoryPassActive()) {
            // A pass triggered from inside a pass: the running one already uses the new state.
            return;
        }
        // Nearest first, and on equal distance the higher index first. With focus 3 and keys 1 to
        // 5 the order is 3, 4, 2, 5, 1, so memory goes to the closest pages.
        List<Integer> order = new ArrayList<Integer>(_controllers.keySet());
        java.util.Collections.sort(order, new java.util.Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                int da = Math.abs(a - _focusIndex);
                int db = Math.abs(b - _focusIndex);
                return da != db ? da - db : b - a;
            }
        });

        // endMemoryPass runs in the finally block, so an exception in a controller still ends the
        // pass.
        _memoryManager.startMemoryPass();
        try {
            // Every window size is reset and recomputed before any estimate is added, so each
            // estimate sees the new sizes.
            for (Integer index : order) {
                AbstractEntityViewController controller = _controllers.get(index);
                controller.onLifecycleUpdateStarting();
                WindowSize windowSize = controller.getWindowSize();
                windowSize.reset();
                controller.updateWindowSize(windowSize);
            }
            // After the first estimate that does not fit, every later controller except the focus
            // becomes OUTSIDE. The focus comes first in the order, so it always gets its state,
            // even when its own estimate fails.
            boolean fits = true;
            for (Integer index : order) {
                AbstractEntityViewController controller = _controllers.get(index);
                WindowLocation location = getWindowLocation(index - _focusIndex);
                IContentLifecycle.LifecycleState state = location.isEnabled()
                        ? location.getLifecycleState() : IContentLifecycle.LifecycleState.OUTSIDE;
                // A disabled location, or a location after a failed fit, skips the estimate, so it
                // reserves no memory.
                if (location != WindowLocation.IN_VIEW && (!fits || state == IContentLifecycle.LifecycleState.OUTSIDE)) {
                    state = IContentLifecycle.LifecycleState.OUTSIDE;
                } else if (!controller.addMemoryEstimate(location)) {
                    fits = false;
                    if (location != WindowLocation.IN_VIEW) {
                        state = IContentLifecycle.LifecycleState.OUTSIDE;
                    }
                }
                controller.setContentLifecycle(location, state);
            }
        } finally {
            _memoryManager.endMemoryPass();
        }
    }

    /**
     * The memory signals may fire off the UI thread, so the pass is posted there; before a context
     * exists there is nothing to pass over.
     */
    private final Signal.Handler<Void> _lifecycleInvalidatedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!_isDestroyed && _collectionContext != null) {
                        runLifecyclePass();
                    }
                }
            });
        }
    };

    private final View.OnLayoutChangeListener _layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int width = right - left;
            int height = bottom - top;
            // Zero sizes and unchanged sizes are ignored, so a layout pass that keeps the same
            // size does nothing.
            if (width <= 0 || height <= 0
                    || (_pageDimension != null && _pageDimension.width == width && _pageDimension.height == height)) {
                return;
            }
            _pageDimension = new Dimension(width, height);
            if (_collectionContext != null) {
                // Before the context exists the size is only stored, and createContext passes it
                // on later.
                _collectionContext.setTargetDimension(_pageDimension);
            }
            // Re-laying out children from inside a layout pass is deferred to the next frame.
            _view.post(new Runnable() {
                @Override
                public void run() {
                    // Every controller gets the new size, and then the pager scrolls back to the
                    // focused page at the new width.
                    for (Map.Entry<Integer, AbstractEntityViewController> entry : _controllers.entrySet()) {
                        entry.getValue().setMaxDimensions(_pageDimension, entry.getKey());
                    }
                    _view.scrollToPage(_focusIndex, false);
                }
            });
        }
    };

    /*
     * Fragment lifecycle
     */

    /**
     * Whether the fragment is in the activity (false while it waits on the back stack).
     */
    public void setFragmentAdded(boolean isFragmentAdded) {
        // Kept so that controllers created later also get the current value.
        _isFragmentAdded = isFragmentAdded;
        for (AbstractEntityViewController controller : _controllers.values()) {
            controller.setFragmentAdded(isFragmentAdded);
        }
        // Back on screen from the back stack, the focus does not change, so it is announced here.
        AbstractEntityViewController focus = _controllers.get(_focusIndex);
        // A non-null focus controller means a context exists, so _collectionContext is not null
        // here.
        if (isFragmentAdded && focus != null) {
            _collectionContext.getHudViewController().setFocusContent(focus.getCollectionElement(),
                    focus.getContentElement());
        }
    }

    /**
     * The controllers' states by element id.
     */
    public Bundle onSaveInstanceState() {
        Bundle bundle = new Bundle();
        for (AbstractEntityViewController controller : _controllers.values()) {
            Bundle state = controller.onSaveInstanceState();
            if (state != null) {
                // Keyed by element id, the same key updateControllers uses when restoring.
                bundle.putBundle(String.valueOf(controller.getCollectionElement().getId()), state);
            }
        }
        return bundle;
    }

    public void onRestoreInstanceState(Bundle savedState) {
        // Only stored; each controller created later in updateControllers reads its own entry.
        _savedState = savedState;
    }

    public void onDestroy() {
        // Listeners and signals are detached before the controllers are removed, so no pass or
        // layout runs against a half-torn-down map.
        _isDestroyed = true;
        _view.removeOnLayoutChangeListener(_layoutChangeListener);
        _memoryManager.getInvalidateReservedMemorySignal().remove(_lifecycleInvalidatedHandler);
        _memoryManager.getOutOfMemorySignal().remove(_lifecycleInvalidatedHandler);
        for (Integer index : new ArrayList<Integer>(_controllers.keySet())) {
            removeController(index);
        }
        // The context exists only if resolving finished, so its handler is removed and the context
        // destroyed only then.
        if (_collectionContext != null) {
            _collectionContext.getScrollPositionManager().getPositionChangedSignal().remove(_positionChangedHandler);
            _collectionContext.onDestroy();
        }
    }
}
