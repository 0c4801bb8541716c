package br.com.solvanex.android.collectionview.controller;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.analytics.ArticleEvents;
import br.com.solvanex.android.analytics.BannerEvents;
import br.com.solvanex.android.analytics.CollectionEvents;
import br.com.solvanex.android.analytics.SearchEvents;
import br.com.solvanex.android.auth.AuthenticationModel;
import br.com.solvanex.android.browseview.BrowseViewLayoutManager;
import br.com.solvanex.android.browseview.CardAdapter;
import br.com.solvanex.android.browseview.view.BrowseView;
import br.com.solvanex.android.chrome.ChromeCustomization;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.collectionview.paywall.PaywallDialogFragment;
import br.com.solvanex.android.collectionview.pinning.PinManager;
import br.com.solvanex.android.collectionview.view.EntityView;
import br.com.solvanex.android.collectionview.view.SplashScreenView;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.content.delegates.IContentLifecycle;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.entitlement.EntitlementService;
import br.com.solvanex.android.model.CardMatrix;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.Purgeable;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.purge.PurgeManager;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.signal.collection.ISignalingPagedChunk;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.NetworkUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;
import br.com.solvanex.android.utils.factories.ViewFactory;

/**
 * Controller of a browse page: the card grid of one collection element. The grid is built once the
 * element comes within the lifecycle windows and the collection has its card matrix; until then a
 * splash screen shows the refresh of the collection (with retry on failure). More cards are loaded
 * when the trailing spinner comes into view. The top-level element also shows the update pill when
 * the publication or the drawer collection can be updated.
 */
public class BrowseViewController extends AbstractEntityViewController {

    private final Collection _collection;
    private final NetworkUtils _networkUtils;
    private final CollectionEvents _collectionEvents;
    private final SearchEvents _searchEvents;
    private final PurgeManager _purgeManager;
    @Inject EntitlementService _entitlementService;

    private final EntityView _entityView;
    private final BrowseView _browseView;
    private BrowseViewLayoutManager _layoutManager = null;
    private CardMatrix _matrix = null;
    @SuppressWarnings("rawtypes")
    private Operation _refreshOperation = null;
    private boolean _isLoadRequested = false;
    private boolean _isLoaded = false;
    private boolean _wasInView = false;

    public BrowseViewController(CollectionContext collectionContext,
            CollectionElement collectionElement, int startingLocationDistance,
            int startingLocationSubPriority, boolean userChangedThePropertiesOfAutoDownloadTargets,
            ThreadUtils threadUtils, BackgroundExecutor executor, SettingsService settingsService,
            DeviceUtils deviceUtils, ViewFactory viewFactory, NetworkUtils networkUtils,
            CollectionEvents collectionEvents, ArticleEvents articleEvents, BannerEvents bannerEvents,
            SignalFactory signalFactory, PurgeManager purgeManager,
            AuthenticationModel authenticationModel, SearchEvents searchEvents, PinManager pinManager,
            ChromeCustomization chromeCustomization) {
        super(collectionContext, collectionElement, collectionElement.getContentElement(),
                startingLocationDistance, startingLocationSubPriority,
                userChangedThePropertiesOfAutoDownloadTargets, viewFactory, executor, threadUtils,
                deviceUtils, signalFactory);
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _collection = (Collection) collectionElement.getContentElement();
        _networkUtils = networkUtils;
        _collectionEvents = collectionEvents;
        _searchEvents = searchEvents;
        _purgeManager = purgeManager;

        _entityView = viewFactory.createBrowseView(collectionContext.getActivity());
        _browseView = (BrowseView) _entityView.findViewById(R.id.browse_view);

        // Pinned/cached collections are purgeable; keep this one while its page exists.
        if (_collection instanceof Purgeable) {
            _purgeManager.registerPurgeBlocker((Purgeable) _collection, this, false);
        }
        _collection.getChangedSignal().add(_collectionChangedHandler);

        // The update pill only ever shows on the top-level element; these are its triggers.
        if (collectionContext.isTopLevelElement()) {
            collectionContext.getDrawerCollectionElement().getUnversionedReference()
                    .getChangedSignal().add(_tlcCanUpdateChangeHandler);
            collectionContext.getPublication().getChangedSignal().add(_publicationCanUpdateChangeHandler);
            updateUpdatePill();
        }
    }

    @Override
    public EntityView getView() {
        return _entityView;
    }

    @Override
    boolean hasFinishedDownloading() {
        return _matrix != null;
    }

    @Override
    boolean hasFinishedLoading() {
        return _isLoaded;
    }

    @Override
    protected String getSplashScreenTitle() {
        return _collection.getTitle();
    }

    @Override
    void setContentLifecycle(WindowLocation location, IContentLifecycle.LifecycleState lifecycle) {
        boolean inWindow = lifecycle == IContentLifecycle.LifecycleState.IN_VIEW
                || lifecycle == IContentLifecycle.LifecycleState.NEAR
                || lifecycle == IContentLifecycle.LifecycleState.FAR;
        if (inWindow && !_preventContentLoading) {
            load();
        }

        boolean inView = lifecycle == IContentLifecycle.LifecycleState.IN_VIEW;
        _browseView.setIsOnFocus(inView && isFocused());
        if (inView && isFocused() && !_wasInView) {
            _collectionEvents.trackView(_collectionElement, _collectionContext);
            // A collection sold by product id that the reader is not entitled to promotes its
            // purchase; the dialog goes once they sign in or get the entitlement.
            if (!_collection.getProductIds().isEmpty() && !_collection.isEntitled(!_networkUtils.isOnline())) {
                PaywallDialogFragment.showDialog(_collectionContext.getActivity(), _collection);
                // Nothing may have asked about this collection yet: ask the service itself (the
                // collection's own refresh may be running), so the dialog goes once it is granted.
                _backgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            _entitlementService.refreshEntitlements(_collection.getProductIds());
                        } catch (IOException e) {
                            DpsLog.w(DpsLogCategory.ENTITLEMENT, e, "Entitlement refresh of %s failed", _collection.getId());
                        }
                    }
                });
            }
            if (_collection.isSearch() && _matrix != null) {
                _searchEvents.trackSearchViewResults(_collectionElement, _matrix.getCount());
            }
        }
        _wasInView = inView && isFocused();
    }

    /**
     * Builds the grid when the matrix exists, otherwise refreshes the collection behind the splash.
     * Runs on the UI thread.
     */
    @SuppressWarnings("unchecked")
    private void load() {
        if (_isDestroyed || _layoutManager != null) {
            return;
        }
        CardMatrix matrix = _collection.isShell() ? null : _collection.getMatrix();
        if (matrix != null) {
            setupGrid(matrix);
        } else if (!_isLoadRequested) {
            _isLoadRequested = true;
            showSplashScreen(true);
            _refreshOperation = _collection.refresh();
            if (getSplashScreenView() != null) {
                getSplashScreenView().setOperation(_refreshOperation, null);
            }
            _refreshOperation.getStateChangeSignal().add(_refreshStateHandler);
            if (_refreshOperation.isDone()) {
                onRefreshDone();
            }
        }
    }

    private void onRefreshDone() {
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _isLoadRequested = false;
                if (_isDestroyed || _layoutManager != null) {
                    return;
                }
                CardMatrix matrix = _collection.isShell() ? null : _collection.getMatrix();
                if (matrix != null) {
                    setupGrid(matrix);
                } else {
                    DpsLog.w(DpsLogCategory.BROWSE_VIEW, "Collection %s has no cards after refresh (online=%b)",
                            _collection.getName(), _networkUtils.isOnline());
                }
            }
        });
    }

    private void setupGrid(CardMatrix matrix) {
        DpsLog.d(DpsLogCategory.BROWSE_VIEW, "BrowseViewController(%x) showing %d cards of %s",
                hashCode(), matrix.getCount(), _collection.getName());
        _matrix = matrix;
        onFinishedDownloading();

        _layoutManager = new BrowseViewLayoutManager(_browseView, matrix);
        _layoutManager.setEndReachedCallback(_loadMoreRunnable);
        ISignalingPagedChunk chunk = _collection.getLeadingChunk();
        _layoutManager.setShowSpinner(chunk != null && !chunk.isComplete());
        _browseView.setLayoutManager(_layoutManager);
        _browseView.setAdapter(new CardAdapter(matrix, _collectionContext, _collectionElement,
                _collection, _threadUtils, _viewFactory));
        _matrix.getCardsAddedSignal().add(_cardsAddedHandler);

        // The view is ready once its cell size is known and the templates are distilled.
        _threadUtils.postOnUiThread(_readyCheckRunnable, 0, false);
    }

    /**
     * Checks the browse view's ready latch on the UI thread until it opens, without holding a
     * background thread while the view waits for its first measure.
     */
    private final Runnable _readyCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (_isDestroyed) {
                return;
            }
            if (_browseView.getReadyLatch().getCount() > 0) {
                _threadUtils.postOnUiThread(this, 50, false);
                return;
            }
            _isLoaded = true;
            hideSplashScreen(SplashScreenView.AnimationType.FADE_AND_HIDE);
            onFinishedLoading();
            _finishedLayoutSignal.dispatch(BrowseViewController.this);
        }
    };

    /**
     * Asks the collection for its next page of elements; they reach the grid through the card
     * matrix. The layout posts this on every pass while the spinner shows, so a load already
     * running on the chunk is left to finish: a second one may not join its owner.
     */
    private final Runnable _loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            ISignalingPagedChunk chunk = _collection.getLeadingChunk();
            if (_isDestroyed || chunk == null) {
                return;
            }
            if (chunk.isComplete()) {
                _layoutManager.setShowSpinner(false);
            } else if (_networkUtils.isOnline() && chunk.getCurrentStateChangingOperation() == null) {
                _collection.loadMoreElements(chunk, ISignalingPagedChunk.LoadMoreOption.NEXT);
            }
        }
    };

    private final Signal.Handler<Integer> _cardsAddedHandler = new Signal.Handler<Integer>() {
        @Override
        public void onDispatch(Integer data) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ISignalingPagedChunk chunk = _collection.getLeadingChunk();
                    if (!_isDestroyed && _layoutManager != null) {
                        _layoutManager.setShowSpinner(chunk != null && !chunk.isComplete());
                    }
                }
            });
        }
    };

    /** Raw, because the refresh operation's progress type belongs to the operation classes. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private final Signal.Handler _refreshStateHandler = new Signal.Handler<Operation>() {
        @Override
        public void onDispatch(Operation operation) {
            if (operation.isDone()) {
                operation.getStateChangeSignal().remove(this);
                onRefreshDone();
            }
        }
    };

    private final Signal.Handler<List<PropertyChange<Collection>>> _collectionChangedHandler =
            new Signal.Handler<List<PropertyChange<Collection>>>() {
        @Override
        public void onDispatch(List<PropertyChange<Collection>> changes) {
            for (PropertyChange<Collection> change : changes) {
                if ("cardMatrix".equals(change.getPropertyName())) {
                    onRefreshDone();
                    return;
                }
            }
        }
    };

    @Override
    @SuppressWarnings("unchecked")
    public void unloadController() {
        super.unloadController();
        _collection.getChangedSignal().remove(_collectionChangedHandler);
        if (_refreshOperation != null) {
            _refreshOperation.getStateChangeSignal().remove(_refreshStateHandler);
        }
        if (_matrix != null) {
            _matrix.getCardsAddedSignal().remove(_cardsAddedHandler);
        }
        if (_collectionContext.isTopLevelElement()) {
            _collectionContext.getDrawerCollectionElement().getUnversionedReference()
                    .getChangedSignal().remove(_tlcCanUpdateChangeHandler);
            _collectionContext.getPublication().getChangedSignal().remove(_publicationCanUpdateChangeHandler);
        }
        _browseView.unload();
        if (_collection instanceof Purgeable) {
            _purgeManager.unregisterPurgeBlocker((Purgeable) _collection, this, false, true);
        }
    }
}
