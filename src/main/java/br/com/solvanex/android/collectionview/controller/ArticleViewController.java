package br.com.solvanex.android.collectionview.controller;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.analytics.CollectionEvents;
import br.com.solvanex.android.articlemodel.Dimension;
import br.com.solvanex.android.articlemodel.LayoutType;
import br.com.solvanex.android.auth.AuthenticationModel;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.collectionview.DynamicContentContext;
import br.com.solvanex.android.collectionview.view.ArticleView;
import br.com.solvanex.android.collectionview.view.EntityView;
import br.com.solvanex.android.collectionview.view.SplashScreenView;
import br.com.solvanex.android.content.MemoryManager;
import br.com.solvanex.android.content.delegates.IContentLifecycle;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.entitlement.EntitlementService;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.DynamicContent;
import br.com.solvanex.android.model.SharedResource;
import br.com.solvanex.android.model.enums.AccessState;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.model.vo.ManifestJsonDescriptor;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationBucket;
import br.com.solvanex.android.operation.OperationFactory;
import br.com.solvanex.android.operation.OperationList;
import br.com.solvanex.android.operation.OperationProgress;
import br.com.solvanex.android.operation.OperationState;
import br.com.solvanex.android.operation.download.DynamicContentDownloadAndParseOperationBucket;
import br.com.solvanex.android.operation.purge.PurgeManager;
import br.com.solvanex.android.placeholder.peekaboo.PeekabooManager;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.NetworkUtils;
import br.com.solvanex.android.utils.PerformanceLogger;
import br.com.solvanex.android.utils.SharedResourceUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.CalledFromWrongThreadException;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;
import br.com.solvanex.android.utils.factories.ViewFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Controller for one article in a collection. It shows a splash screen while the article is
 * updated or downloaded, and a paywall when access is denied. Otherwise it builds a content
 * controller and adds that controller's view. It holds a purge blocker on the article, and on its
 * shared resources once they are acquired; unloadController releases them.
 */
public class ArticleViewController extends AbstractEntityViewController{

    /**
     * Built once when the class loads, so the application context must exist by then. The strings
     * are resolved at that moment and do not follow a later locale change.
     */
    private static final HashMap<OperationState, String> _splashScreenDownloadingTextMap = new HashMap<>();
    static {
        final Resources resources = MainApplication.getAppContext().getResources();
        final String downloading = resources.getString(R.string.downloading);
        _splashScreenDownloadingTextMap.put(OperationState.ACTIVE, downloading);
        _splashScreenDownloadingTextMap.put(OperationState.COMPLETED, downloading);
        _splashScreenDownloadingTextMap.put(
                OperationState.PAUSED, resources.getString(R.string.download_paused));
    }

    private final ArticleView _articleView;

    /** The article this controller represents */
    private final Article _article;

    /** Cache of the set of installed resources referenced by this article */
    private List<SharedResource> _sharedResources = null;

    /** The article's content view controller */
    private AbstractArticleContentViewController _contentController = null;

    // Most recent distance from the center position of the entire view pager
    private int _distanceFromFocusElement = Integer.MAX_VALUE;

    /** True iff this article is currently visible to the user. */
    private boolean _visibleToUser = false;

    /** An operation instance to update the article if it is stale. */
    private OperationList _articleUpdateOperation = null;

    /** An operation instance to download and parse this article */
    private OperationBucket _downloadAndParseOperation = null;

    /** Queries if this article needs be updated (i.e. we have uncached content that we need). */
    private volatile boolean _needsArticleUpdate = true;

    /**
     * The injected fields stay null until the inject call in the constructor, which runs after the
     * super constructor.
     */
    @Inject
    ViewControllerFactory _controllerFactory;

    @Inject
    MemoryManager _memoryManager;

    @Inject
    PurgeManager _purgeManager;

    @Inject
    PeekabooManager _peekabooManager;

    @Inject
    OperationFactory _operationFactory;

    @Inject
    NetworkUtils _networkUtils;

    @Inject
    EntitlementService _entitlementService;

    @Inject
    CollectionEvents _collectionEvents;

    @Inject
    SharedResourceUtils _sharedResourceUtils;


    /**
     * Creates the controller for a single article.
     * @param collectionContext the collection context
     * @param collectionElement collection element for this article
     * @param article the article itself
     * @param distanceFromFocusElement how many collection elements away are we from the focus
     *        position
     * @param viewableElementIndex index of this element among the viewable elements
     * @param visibleToUser true iff the article is currently visible to the user
     * @param preventLoadingContent if true we will not initiate any content loading
     * @param viewFactory view factory used to create views
     * @param backgroundExecutor executes long running tasks on a background thread
     * @param threadUtils threading utilities
     * @param deviceUtils device utilities
     * @param signalFactory signal factory
     * @param articleViewUtils article view utilities
     */
    ArticleViewController(final CollectionContext collectionContext,
                          final CollectionElement collectionElement,
                          final Article article,
                          final int distanceFromFocusElement,
                          final int viewableElementIndex,
                          final boolean visibleToUser,
                          final boolean preventLoadingContent,
                          final ViewFactory viewFactory,
                          final BackgroundExecutor backgroundExecutor,
                          final ThreadUtils threadUtils,
                          final DeviceUtils deviceUtils,
                          final SignalFactory signalFactory,
                          final ArticleViewUtils articleViewUtils){

        // The constructor ends with updateArticleDisplay, which throws off the main thread, so the
        // controller must be created on the main thread.
        super(collectionContext,
              collectionElement,
              article,
              distanceFromFocusElement,
              viewableElementIndex,
              preventLoadingContent,
              viewFactory,
              backgroundExecutor,
              threadUtils,
              deviceUtils,
              signalFactory);

        if(collectionElement == null){
            throw new IllegalArgumentException("Article must not be null");
        }

        // Must come before every use of the injected managers below (_purgeManager,
        // _entitlementService, _networkUtils).
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _article = article;
        _distanceFromFocusElement = distanceFromFocusElement;
        _visibleToUser = visibleToUser;

        // Construct the controller's top-level view
        _articleView = _viewFactory.createArticleView(_collectionContext.getActivity());

        // Retain access to article so that it will not be purged
        _purgeManager.registerPurgeBlocker(_article, this, false);

        // Listen for changes in entitlement
        _article.getChangedSignal().add(_articleChangeHandler);
        // The authentication and entitlement handlers added here are removed again in
        // unloadController.
        _authenticationModel.getChangedSignal().add(_authenticationChangedHandler);

        // Decided once here. It is set false when the update operation completes, and true again
        // on sign-in or on a matching entitlement change.
        _needsArticleUpdate = articleViewUtils.needsUpdateOperation(_article, _collectionElement.getCollection());
        _entitlementService.getPreviewsDepletedSignal().add(_previewsDepletedHandler);
        _entitlementService.getEntitlementsChangedSignal().add(_entitlementsChangedHandler);

        // Immediately update so that the article's title is always shown
        updateArticleDisplay();
    }

    /**
     * Forwards _maxDimension as held after the base call. A content controller created later
     * receives it in updateArticleDisplay instead.
     */
    @Override
    public void setMaxDimensions(Dimension dimension, int viewableElementIndex){
        super.setMaxDimensions(dimension, viewableElementIndex);
        if (_contentController != null) {
            _contentController.setMaxDimensions(_maxDimension, viewableElementIndex);
        }
    }


    /** Updates the article display and invalidates the lifecycle windows if it changed */
    private final Runnable _updateArticleContentRunnable = new Runnable() {
        @Override
        public void run() {
            // Only a newly created content controller changes memory use, so the lifecycle windows
            // are invalidated only when updateArticleDisplay returns true.
            if(updateArticleDisplay())
            {
                _memoryManager.onLifecycleWindowsInvalidated();
            }
        }
    };

    /**
     * Update the article display: update, download, show the content or the paywall.
     * <p>
     * This method must be called on the main/UI thread.
     */
    boolean updateArticleDisplay() {
        // Returns true only when this call created the content controller. A shell article, or a
        // stale one while online, goes to the update operation. Otherwise entitlement picks the
        // paywall or the content. Content also needs an installed article, its shared resources, a
        // manifest (unless sideloaded) and a parsed state, else a download is started.
        boolean updated = false;

        if (!_threadUtils.isMainThread()) {
            throw new CalledFromWrongThreadException("Must update display on main thread");
        }

        // If the UI is already set up or the fragment has invalidated us then don't do anything
        if(_contentController == null && !_isDestroyed){
            // Read once, so the shared-resource lookup uses the same online state as the update
            // decision. The entitlement checks below query the network again.
            final boolean isOnline = _networkUtils.isOnline();

            // A shell article always takes this branch. A stale one is updated only while online;
            // offline it falls through and shows whatever is installed.
            if(_article.isShell() || (_needsArticleUpdate && isOnline))
            {
                // At most one update operation at a time. The removed handler clears the field
                // once the operation is done.
                if(_articleUpdateOperation == null) {
                    // We don't have an update operation in progress
                    // Show the 'Downloading...' splash screen with spinner
                    showSplashScreen(true);

                    // Not counted for metered dwell while the splash covers it. It is registered
                    // again only when content is ready to display.
                    _collectionContext.getMeteringDwellManager()
                                      .unregisterDisplayedElement(_collectionElement);

                    // Acquire reference to background operation (and register listener)
                    _articleUpdateOperation = _operationFactory
                            .createDynamicContentUpdateOperationList(
                                    _article, _collectionElement.getCollection());

                    // The splash view may be absent, in which case no progress is shown.
                    if(getSplashScreenView() != null) {
                        getSplashScreenView().setOperation(_articleUpdateOperation, null);
                    }

                    // Registered before start, so a removal signalled while starting still reaches
                    // the handler.
                    _articleUpdateOperation.getRemovedSignal().add(_articleUpdateRemovedHandler);

                    try{
                        // Start the background operation
                        _articleUpdateOperation.start(_backgroundExecutor);
                    }
                    catch(Operation.DoubleStartException e){
                        // Logged rather than rethrown.
                        DpsLog.wtf(DpsLogCategory.ARTICLE_UPDATE, e,
                                   "We just created this Operation, it should not be possible" +
                                   " to double start it.");
                    }
                }
            }
            else{

                final AccessState accessState = _article.getAccessState();

                // Content is allowed if the collection or the article is entitled (checked offline
                // when not online). It is also allowed if the article is neither PROTECTED nor
                // METERED without a preview. Example: METERED, canPreview() false and no
                // entitlement shows the paywall.
                if(_collectionElement.getCollection().isEntitled(!_networkUtils.isOnline()) ||
                   _article.isEntitled(!_networkUtils.isOnline()) ||
                   (accessState != AccessState.PROTECTED && (accessState != AccessState.METERED || _article.canPreview())))
                {
                    hidePaywall();
                    // The manifest download is complete, now show the content controller
                    final ManifestJsonDescriptor manifestJson = _article.getManifestJson();

                    // The article must be installed and its shared-resource objects downloaded
                    // before the shared resources can be looked up.
                    boolean requiredResourcesInstalled =
                            _article.isInstalled() &&
                            _article.isDownloaded(DynamicContent.DownloadPart.SHARED_RESOURCE_OBJECTS);

                    // Sideloaded articles may lack a manifest; they get an empty shared-resource
                    // list below.
                    boolean allowedToInstantiate =
                            requiredResourcesInstalled &&
                            (manifestJson != null || _article.isSideloaded()) &&
                            _article.isParsed();

                    // With loading prevented nothing is created here. setPreventContentLoading
                    // posts another update once the flag is cleared.
                    if(allowedToInstantiate && !_preventContentLoading){

                        // Synchronized with the download completion handler, which also fills
                        // _sharedResources. Whichever runs first sets the list and the other keeps
                        // it.
                        synchronized(this){
                            // Has the dynamic content been purged while we were waiting?
                            if(_sharedResources == null){

                                if(_article.isSideloaded()){
                                    // An empty list marks the resources as acquired, so
                                    // unloadController has nothing to release.
                                    _sharedResources = new ArrayList<>();
                                }
                                else{
                                    // Acquire shared resources and prevent them from being purged
                                    _sharedResources = _sharedResourceUtils.getInstalledSharedResources(manifestJson, this, isOnline, _purgeManager);

                                    // If acquiring the shared resources has failed then we are not allowed to instantiate
                                    if(_sharedResources == null){
                                        // A null result leaves _sharedResources null so the next
                                        // update retries. Clearing requiredResourcesInstalled also
                                        // brings back the spinner and starts a download below.
                                        requiredResourcesInstalled = false;
                                        allowedToInstantiate = false;
                                    }
                                }
                            }
                        }

                        // If all required files are installed then show the content view
                        if(allowedToInstantiate) {
                            // Construct a static dynamic content context object
                            final DynamicContentContext contentContext =
                                    new DynamicContentContext(_collectionElement, _article, _sharedResources);

                            // Create a controller for this article's content
                            _contentController = _controllerFactory.createArticleContentViewController(
                                    _collectionContext, contentContext, _distanceFromFocusElement, _visibleToUser);

                            // Only HTML content gets the splash without spinner; it stays until
                            // the ready handler hides it.
                            if(_contentController instanceof HtmlArticleContentViewController){
                                // Show the splash screen without the spinner
                                showSplashScreen(false);
                            }

                            // Listen for content being ready to display
                            _contentController.addReadyToDisplayHandler(_articleContentReadyToDisplayHandler);

                            // Now that signal has been added, invoke it once with the current state
                            _articleContentReadyToDisplayHandler.onDispatch(_contentController.isReadyToDisplay());

                            // Content needs to know the max dimension if modal was opened before article
                            // scolled into view
                            _contentController.setMaxDimensions(_maxDimension, getViewableElementIndex());

                            // Add the content to the view
                            _articleView.addView(_contentController.getView(), 0);

                            // Notify listeners that the layout has finished
                            _threadUtils.postOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Posted, so listeners run after this call returns with the
                                    // view already added.
                                    _finishedLayoutSignal.dispatch(ArticleViewController.this);
                                }
                            }, 0, true);

                            updated = true;
                        }
                    }

                    // Reached whenever instantiation was not allowed, including when loading is
                    // prevented; downloadAndParseArticle then does nothing.
                    if(!allowedToInstantiate){

                        // If resources are installed but the manifest or parsed state is missing,
                        // the current splash is left as it is.
                        if(!requiredResourcesInstalled) {
                            // Show the splash screen with the loading spinner
                            showSplashScreen(true);
                        }

                        downloadAndParseArticle();
                    }
                }
                else
                {
                    // Paywalled articles are not dwell candidates. Access and entitlement changes
                    // post another update that can remove the paywall.
                    showPaywall();
                    //unregister this article as a dwell candidate
                    _collectionContext.getMeteringDwellManager().unregisterDisplayedElement(_collectionElement);
                }
            }
        }

        return updated;
    }

    /**
     * The article update operation has been removed
     */
    private final Signal.Handler<Operation<OperationProgress>> _articleUpdateRemovedHandler =
            new Signal.Handler<Operation<OperationProgress>>(){

                @Override
                public void onDispatch(final Operation<OperationProgress> operation){
                    // This may run off the main thread, so all UI work goes through _threadUtils.
                    final OperationState state = operation.getState();

                    // When the operation has completed, the article no longer needs an update
                    // so re-evaluate the display
                    if(state == OperationState.COMPLETED){
                        DpsLog.d(DpsLogCategory.ARTICLE_UPDATE,
                                 "Article (%s) is updated.",
                                 _article.getId());
                        // Cleared before posting, so the rerun goes to the entitlement and content
                        // branch instead of updating again, unless the article is still a shell.
                        _needsArticleUpdate = false;
                        _threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
                    }
                    else if(state == OperationState.FAILED) {
                        // On failure _needsArticleUpdate stays true, so a later update while
                        // online starts a new operation.
                        _threadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(getSplashScreenView() != null) {
                                    getSplashScreenView().setThrowable(operation.getThrowable());
                                }
                            }
                        });
                    }

                    synchronized(ArticleViewController.this){
                        // The field is cleared only once the operation is done. A removal while it
                        // is still running keeps the guard in updateArticleDisplay in place.
                        if(_articleUpdateOperation != null && _articleUpdateOperation.isDone()) {
                            _articleUpdateOperation.getRemovedSignal()
                                                   .remove(_articleUpdateRemovedHandler);
                            _articleUpdateOperation = null;
                        }
                    }
                }
            };

    /**
     * Downloading assets required by an article (including the article)
     */
    private final Signal.Handler<Operation<OperationProgress>> _downloadAndParseRemovedHandler =
            new Signal.Handler<Operation<OperationProgress>>(){

                @Override
                public void onDispatch(final Operation<OperationProgress> operation){
                    boolean done = false;

                    final OperationState state = operation.getState();

                    if(state == OperationState.COMPLETED){
                        DpsLog.i(DpsLogCategory.PERFORMANCE, "Article download completed: %s", DpsLog.getName(_article));
                        DpsLog.d(DpsLogCategory.CONTENT_PROCESSING,
                                 "Article (%s) is parsed and installed.",
                                 _article.getId());

                        if (MainApplication.isPerformance()) {
                            PerformanceLogger.endTimeStamp("ARTICLE_DOWNLOAD",
                                    "Article download for "
                                            + DpsLog.getName(_article) + PerformanceLogger.ENTITY_ID + _article.getEntityId());
                        }

                        // Skipped once destroyed, so no purge blockers are taken after teardown.
                        if(!_isDestroyed){
                            synchronized(ArticleViewController.this){
                                // If updateArticleDisplay already acquired the resources, those
                                // are kept and the operation's set is ignored.
                                if(_sharedResources == null) {
                                    // For each shared resource referenced by this article register
                                    // and lock them
                                    _sharedResources = new ArrayList<>();

                                    // Relies on requestArticleDownload returning this bucket type.
                                    final DynamicContentDownloadAndParseOperationBucket
                                            downloadAndParseOperation =
                                            (DynamicContentDownloadAndParseOperationBucket)operation;

                                    final Map<String, SharedResource> sharedResources =
                                            downloadAndParseOperation.getSharedResources();

                                    for(SharedResource sharedResource : sharedResources.values()){
                                        _sharedResources.add(sharedResource);
                                        // Each resource gets a purge blocker owned by this
                                        // controller; unloadController unregisters every entry of
                                        // the list.
                                        _purgeManager.registerPurgeBlocker(sharedResource, ArticleViewController.this, false);
                                    }
                                }
                                else{
                                    DpsLog.d(DpsLogCategory.ARTICLE_CONTROLLER,
                                           "Shared resources were not null for article \"%s\"",
                                           _article.getId());
                                }
                            }

                            // Article was downloaded - force an update
                            _threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
                        }
                    }
                    else if(state == OperationState.FAILED) {
                        DpsLog.i(DpsLogCategory.PERFORMANCE, "Article download failed: %s",
                                DpsLog.getName(_article));
                        if (MainApplication.isPerformance()) {
                            PerformanceLogger.endTimeStamp("ARTICLE_DOWNLOAD",
                                    "Article download for "
                                            + DpsLog.getName(_article) + PerformanceLogger.ENTITY_ID + _article.getEntityId());
                        }
                        _threadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(getSplashScreenView() != null) {
                                    getSplashScreenView().setThrowable(operation.getThrowable());
                                }
                            }
                        });
                    }

                    // Only the call that finds the operation done clears the field and reports
                    // finishing, so this happens at most once per operation. A cancel clears the
                    // field without reporting.
                    synchronized(ArticleViewController.this){
                        if (_downloadAndParseOperation != null && _downloadAndParseOperation.isDone()) {
                            done = true;
                            _downloadAndParseOperation.getRemovedSignal()
                                                      .remove(_downloadAndParseRemovedHandler);
                            _downloadAndParseOperation = null;
                        }
                    }

                    if (done) {
                        // The operation is now complete
                        onFinishedDownloading();
                    }
                }
            };

    /**
     * Hides the splash screen once the article content is ready to display
     */
    private final Signal.Handler<Boolean> _articleContentReadyToDisplayHandler =
            new Signal.Handler<Boolean>(){
                @Override
                public void onDispatch(final Boolean isReady){

                    // Handle the readiness change on the UI thread
                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Without a splash view there is nothing to wait for, so the content
                            // counts as ready even before it signals.
                            if(isReady || getSplashScreenView() == null){
                                getCollectionElement().setReady(true);
                                DpsLog.i(DpsLogCategory.PERFORMANCE, "Article Rendered: %s", _article.getTitle());
                                if (MainApplication.isPerformance()) {
                                    PerformanceLogger.timeStamp("ARTICLE_RENDER",
                                            "Render of "
                                                    + DpsLog.getName(_article) + PerformanceLogger.ENTITY_ID + _article.getEntityId());
                                }

                                // Hide the splash screen to reveal the content view
                                hideSplashScreen(SplashScreenView.AnimationType.TWO_STAGE_FADE_AND_HIDE);

                                // Add this collection element to the dwell manager
                                _collectionContext.getMeteringDwellManager()
                                    .registerDisplayedElement(_collectionElement);

                                // We do not expect this event to fire again so we can remove the
                                // signal listener
                                _contentController.removeReadyToDisplayHandler(
                                        _articleContentReadyToDisplayHandler);

                                // Runs once, because the handler is removed just above.
                                onFinishedLoading();
                            }
                        }
                    });
                }
            };

    /**
     * Starts at most one download-and-parse request, tracked in _downloadAndParseOperation; does
     * nothing while loading is prevented.
     */
    private void downloadAndParseArticle(){
        if(!_preventContentLoading){
            DpsLog.i(DpsLogCategory.PERFORMANCE, "Article download started: %s", DpsLog.getName(_article));
            if (MainApplication.isPerformance()) {
                PerformanceLogger.startTimeStamp("ARTICLE_DOWNLOAD",
                        "Article download for "
                                + DpsLog.getName(_article) + PerformanceLogger.ENTITY_ID + _article.getEntityId());
            }
            synchronized(this){
                // If a download is not in progress start one
                if(_downloadAndParseOperation == null){
                    // Relies on the download manager returning an OperationBucket for article
                    // requests.
                    _downloadAndParseOperation =
                            (OperationBucket)_collectionContext.getCollectionDownloadManager()
                                                               .requestArticleDownload(
                                    _collectionContext.getCollection(),
                                    _collectionElement,
                                    _article,
                                    getViewableElementIndex(),
                                    false);

                    // remove this article as a dwell candidate until it has been loaded
                    // and is ready to display.
                    _collectionContext.getMeteringDwellManager()
                                      .unregisterDisplayedElement(_collectionElement);
                    // The state text map gives the splash its downloading or paused label.
                    if(getSplashScreenView() != null) {
                        getSplashScreenView().setOperation(_downloadAndParseOperation,
                                _splashScreenDownloadingTextMap);
                    }
                    // The handler is also called directly because the returned operation may
                    // already be done. That call holds this lock; the handler's own synchronized
                    // block re-enters it, and onFinishedDownloading may run under it.
                    _downloadAndParseOperation.getRemovedSignal().add(
                            _downloadAndParseRemovedHandler);

                    // The operation may already be done, so invoke the removed handler once now
                    _downloadAndParseRemovedHandler.onDispatch(_downloadAndParseOperation);
                }
            }
        }
    }

    /**
     * Cancel any in-progress download and parsing (for this entity).
     */
    private void cancelDownloadAndParse(){
        // The handler is removed before cancelling, so the cancellation does not run the
        // completion logic. The cancel is keyed by collection element.
        synchronized(this){
            if(_downloadAndParseOperation != null) {
                _downloadAndParseOperation.getRemovedSignal().remove(
                        _downloadAndParseRemovedHandler);
                if(!_downloadAndParseOperation.isDone()) {
                    _collectionContext.getCollectionDownloadManager().cancelDownloadRequest(
                            _collectionElement);
                }
                _downloadAndParseOperation = null;
            }
        }
    }

    @Override
    public void unloadController(){
        // Purge blockers are released last, after the download is cancelled and the content
        // controller unloaded.
        super.unloadController();
        // Remove remaining signal handlers
        _authenticationModel.getChangedSignal().remove(_authenticationChangedHandler);
        _entitlementService.getPreviewsDepletedSignal().remove(_previewsDepletedHandler);
        _entitlementService.getEntitlementsChangedSignal().remove(_entitlementsChangedHandler);

        // Ensure this is no longer accumulating metered dwells
        _collectionContext.getMeteringDwellManager().unregisterDisplayedElement(_collectionElement);

        // if not already complete, cancel the download/parse operation (this also removes reference)
        cancelDownloadAndParse();

        if(_contentController != null){
            _contentController.unloadController();
        }

        // Release our lifecycle lock on the article
        _purgeManager.unregisterPurgeBlocker(_article, this, false, true);

        // Releases the blockers taken in either updateArticleDisplay or the completion handler.
        // The null afterwards lets a later display update acquire them again.
        synchronized(this){
            if(_sharedResources != null){
                // Release this view controller's hold on the shared resources
                for(SharedResource sharedResource : _sharedResources) {
                    _purgeManager.unregisterPurgeBlocker(sharedResource, this, false, true);
                }

                _sharedResources = null;
            }
        }
    }

    /**
     * Updates the distance from the "center" position
     *
     * @param distanceFromFocusArticle distance from focus position
     * @param visibleToUser if this articles content visible to the user?
     */
    @Override
    void setDistanceFromFocusCollectionElement(final int distanceFromFocusArticle,
                                               final boolean visibleToUser){
        super.setDistanceFromFocusCollectionElement(distanceFromFocusArticle, visibleToUser);

        _distanceFromFocusElement = distanceFromFocusArticle;
        _visibleToUser = visibleToUser;
        // With no content yet, a display update is posted instead.
        if(_contentController != null){
            // Content already exists propagate the "visible-to-user" value immediately
            _contentController.setDistanceFromFocusArticle(
                    _distanceFromFocusElement, _visibleToUser);
        }
        else{
            // Asynchronously update the article display
            _threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
        }
    }

    /**
     * Calls setFragmentAdded on all child controllers
     * @param fragmentAdded will be true when fragment is added, and false when removed
     */
    @Override
    public void setFragmentAdded(final boolean fragmentAdded){
        super.setFragmentAdded(fragmentAdded);
        if(_contentController != null){
            _contentController.setFragmentAdded(fragmentAdded);
        }
    }


    /**
     * This ViewController is part of an elongated form collection so build the flattened
     * collection index for each of it's children
     *
     * @param distanceFromCurrentEntity distance from the current entity
     */
    @Override
    void  updateFlattenedArticlePosition(final int distanceFromCurrentEntity){
        // If not on current entity and is multi-article then update first/last position
        if(distanceFromCurrentEntity != 0 &&
           _article.getLayoutPolicy() == LayoutType.HORIZONTAL){
            // Example: distance -1 selects LAST and +2 selects FIRST. Distance 0 or a
            // non-horizontal layout leaves the position unchanged.
            final NavigationController navController = _collectionContext.getNavigationController();

            navController.setArticlePosition(_collectionElement, distanceFromCurrentEntity < 0 ?
                                                    NavigationController.ArticleBoundary.LAST :
                                                    NavigationController.ArticleBoundary.FIRST);
        }
    }

    /**
     * Sets the visiblity of this element, and the content if we have any.
     *
     * @param visibleToUser a flag indicating whether this collection should be seen as visible
     */
    @Override
    void setImmediateVisibility(final boolean visibleToUser){
        super.setImmediateVisibility(visibleToUser);

        // Content is told only when the value actually changes.
        if(_visibleToUser == visibleToUser) {
            // Nothing to do
        }
        else{
            _visibleToUser = visibleToUser;

            if(_contentController != null) {
                // Content already exists propagate the "visible-to-user" value immediately
                _contentController.setImmediateVisibility(_visibleToUser);
            }
        }
    }

    @Override
    void onLifecycleUpdateStarting(){
        if (_contentController != null) {
            _contentController.onLifecycleUpdateStarting();
        }
    }

    /**
     * First phase of a lifecycle update: without content a vertical slice is consumed,
     * otherwise the content controller updates the window size.
     * @param maxSize   maximum size
     */
    @Override
    void updateWindowSize(final WindowSize maxSize){
        // Without content the element still takes one vertical slice of the window.
        if(_contentController == null){
            maxSize.consumeVerticalSlice();
        }
        else{
            _contentController.updateWindowSize(maxSize);
        }
    }

    /**
     * Second phase of the lifecycle update: adds the memory estimate of the content.
     * @param curPos    current position of viewpager
     */
    @Override
    boolean addMemoryEstimate(final WindowLocation curPos) {
        // No content counts as success without adding an estimate.
        return _contentController == null || _contentController.addMemoryEstimate(curPos);
    }

    /**
     * The third phase of the lifecycle methods. All implementing
     * classes are required to call lifecycle on corresponding
     * children.
     * @param location  position of current viewpager
     */
    @Override
    void setContentLifecycle(
            final WindowLocation location,
            final IContentLifecycle.LifecycleState state) {

        if(_contentController != null){
            _contentController.setContentLifecycle(location, state);
        }
    }

   /**
     * @return true iff the content controller has been created.
     */
    @Override
    boolean hasFinishedDownloading(){
        // Goes false again if the previews-depleted handler tears the content down.
        return _contentController != null;
    }

    @Override
    boolean hasFinishedLoading(){
        return _collectionElement != null && _collectionElement.isReady();
    }

    /**
     * Called by the fragment when they don't want content loading/unloading
     * @param preventContentLoading true iff we should not be loading/unloading
     */
    @Override
    void setPreventContentLoading(boolean preventContentLoading) {
        // Captured before the base class stores the new value.
        boolean loadingWasPrevented = _preventContentLoading;
        super.setPreventContentLoading(preventContentLoading);

        // If this flag was set to false then this controller may need to view
        // its content again so trigger an update
        if(loadingWasPrevented && !preventContentLoading){
            _threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
        }
    }

    private final Signal.Handler<List<PropertyChange<Article>>> _articleChangeHandler =
            new Signal.Handler<List<PropertyChange<Article>>>() {
                @Override
                public void onDispatch(final List<PropertyChange<Article>> changes) {
                    for(PropertyChange<Article> change: changes) {
                        // Only accessState changes trigger a redisplay; other article properties
                        // are ignored.
                        if ("accessState".equals(change.getPropertyName())) {
                            // Access state changed so post an update on the UI thread
                            _threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
                        }
                    }
                }
            };

    /**
     * Make sure we lazy load the right account/entitlement or that we (un)hide this article before
     * user gets exposed to incorrect states
     */
    private final Signal.Handler<List<PropertyChange<AuthenticationModel>>>
            _authenticationChangedHandler = new Signal.Handler<List<PropertyChange<AuthenticationModel>>>() {
                @Override
                public void onDispatch(final List<PropertyChange<AuthenticationModel>> data) {

                    for(PropertyChange<AuthenticationModel> change : data){
                        // Signing in marks non-free articles stale so the next display update
                        // fetches them again; signing out only updates metrics.
                        if("isSignedIn".equals(change.getPropertyName())){
                            _collectionEvents.updateMetrics(_collectionContext.getCollection());
                            if(_authenticationModel.isSignedIn() &&
                                _article.getAccessState() != AccessState.FREE){

                                // Mark as needing update so that we'll try to reinstall the more
                                // up-to-date article
                                _needsArticleUpdate = true;

                                _threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
                            }
                        }
                        else if("hasAuthentication".equals(change.getPropertyName())){
                            // Authentication state has been obtained or lost
                            // Attempt to update this article's display
                            _threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
                        }
                    }
                }
            };

    /**
     * Update the article display if this article is impacted by the entitlement change.
     */
    private final Signal.Handler<List<String>> _entitlementsChangedHandler =
            new Signal.Handler<List<String>>() {
                @Override
                public void onDispatch(final List<String> data) {

                    // Grab the product IDs from the article and the collection
                    List<String> productIds =
                            new ArrayList<>(_article.getProductIds());
                    productIds.addAll(_collectionElement.getCollection().getProductIds());

                    // Example: data [A], article [B], collection [A] intersect, so the article is
                    // updated. Duplicate IDs in the combined list make no difference.
                    if(!Collections.disjoint(data, productIds)) {
                        // The entitlement change impacts this article's product(s)
                        // Mark as needing update so that we'll try to reinstall the more
                        // up-to-date article
                        _needsArticleUpdate = true;
                        _collectionEvents.updateMetrics(_collectionContext.getCollection());
                        _threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
                    }
                }
            };

    /**
    * When previews are depleted and this article can't be previewed, tear down its content
    */
    private final Signal.Handler<Boolean> _previewsDepletedHandler =
            new Signal.Handler<Boolean>(){
        @Override
        public void onDispatch(final Boolean previewsDepleted){
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Applies only when this article cannot be previewed. Once the content is
                    // removed, a later display update shows the paywall or rebuilds the content,
                    // depending on entitlement then.
                    if(previewsDepleted && !_article.canPreview()){
                        // Cancel loading of this article
                        cancelDownloadAndParse();

                        if(_contentController != null){

                            // Remove content controller's view
                            View view = _contentController.getView();
                            _articleView.removeView(view);

                            _collectionContext.getMeteringDwellManager()
                                              .unregisterDisplayedElement(_collectionElement);

                            if(_collectionElement != null){
                                _collectionElement.setReady(false);
                            }

                            // Tear down content controller
                            _contentController.unloadController();
                            _contentController = null;

                            // The content's memory use is gone, so the windows must be recomputed.
                            _memoryManager.onLifecycleWindowsInvalidated();
                        }
                    }
                }
            });
        }
    };

    @Override
    protected String getSplashScreenTitle(){
        return _article.getTitle();
    }

    @Override
    protected String getPaywallTitle(){
        return _article.getTitle();
    }

    @Override
    protected String getAuthor(){
        return _article.getAuthor();
    }

    @Override
    public void setArticleScaleToDefault() {
        if (_contentController != null) {
            _contentController.setContentScaleToDefault();
        }
    }

    /**
     * Fetches the view from this controller.
     *
     * @return view or viewpager managed by this controller
     */
    @Override
    public EntityView getView(){
        return _articleView;
    }

    @Override
    public Bundle onSaveInstanceState(){
        Bundle state = super.onSaveInstanceState();

        if(_contentController != null){
            // A bundle is created only when content state needs saving; otherwise the base result,
            // possibly null, is returned.
            if(state == null){
                state = new Bundle();
            }

            // onRestoreInstanceState must use the same key.
            final String STATE_CONTENT_CONTROLLER = "content_controller_state";

            state.putBundle(STATE_CONTENT_CONTROLLER, _contentController.onSaveInstanceState());
        }

        DpsLog.d(DpsLogCategory.VIEW_CONTROLLER,
                 "ArticleViewController(%x).onSaveInstanceState(%x)",
                 hashCode(), state != null ? state.hashCode() : 0);

        return state;
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);

        DpsLog.d(DpsLogCategory.VIEW_CONTROLLER,
                 "ArticleViewController(%x).onRestoreInstanceState(%x)",
                 hashCode(), savedInstanceState != null ? savedInstanceState.hashCode() : 0);

        // Saved content state is applied only if the content controller already exists when this
        // runs; otherwise it is dropped.
        if(_contentController != null && savedInstanceState != null){
            final String STATE_CONTENT_CONTROLLER = "content_controller_state";

            _contentController.onRestoreInstanceState(
                    savedInstanceState.getBundle(STATE_CONTENT_CONTROLLER));
        }
    }
}
