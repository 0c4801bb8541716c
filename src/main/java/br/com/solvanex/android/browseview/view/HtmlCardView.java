/*
 * Shows a card's dynamic banner as HTML inside a web view that fills the card, sized and placed by
 * the distilled card template. setCard swaps the banner, cancels any pending banner download, and
 * releases purge blockers. Attaching to the window runs downloadAndDisplayDynamicBanner, which
 * either resolves the installed shared resources and adds the web view, or starts a download. That
 * download's completion handler re-runs display on the UI thread. _dynamicBannerOperationCreator
 * is shared between UI-thread code and download callbacks under this object's monitor. Changes on
 * shared-resource references trigger a re-download or a rebuild of the web view.
 */
package br.com.solvanex.android.browseview.view;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.collectionview.DynamicContentContext;
import br.com.solvanex.android.collectionview.controller.ArticleViewUtils;
import br.com.solvanex.android.collectionview.gesture.HasOnGestureListener;
import br.com.solvanex.android.collectionview.gesture.OnGestureListener;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Card;
import br.com.solvanex.android.model.DistilledCardTemplate;
import br.com.solvanex.android.model.DynamicBanner;
import br.com.solvanex.android.model.SharedResource;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.model.joins.DynamicContentSharedResource;
import br.com.solvanex.android.model.joins.UnversionedReference;
import br.com.solvanex.android.model.vo.ManifestJsonDescriptor;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationFactory;
import br.com.solvanex.android.operation.OperationManager;
import br.com.solvanex.android.operation.OperationState;
import br.com.solvanex.android.operation.OperationTaskType;
import br.com.solvanex.android.operation.download.DynamicBannerDownloadOperationCreator;
import br.com.solvanex.android.operation.purge.PurgeManager;
import br.com.solvanex.android.operation.update.SharedResourceUpdateCheckOperationCreator;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.utils.NetworkUtils;
import br.com.solvanex.android.utils.SharedResourceUtils;
import br.com.solvanex.android.utils.ViewUtils;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

public class HtmlCardView extends CardView implements HasOnGestureListener {

    /**
     * The injected fields are package-private so the injection adapter can assign them. They are
     * null until the inject call in the constructor.
     */
    @Inject
    OperationManager _operationManager;

    @Inject
    OperationFactory _operationFactory;

    @Inject
    ArticleViewUtils _articleViewUtils;

    @Inject
    ThreadUtils _threadUtils;

    @Inject
    PurgeManager _purgeManager;

    @Inject
    SharedResourceUtils _sharedResourceUtils;

    @Inject
    NetworkUtils _networkUtils;

    @Inject
    ViewUtils _viewUtils;

    /**
     * Null while no banner is shown. It may come from BrowseView's cache, so the same web view can
     * move between card views.
     */
    private HtmlCardWebView _webView;

    /**
     * Kept up to date even without a web view, so addWebView can fire onInView for a card that was
     * already focused.
     */
    private boolean _isOnFocus = false;

    private BrowseView _browseView = null;
    private DynamicBanner _dynamicBanner = null;
    private CollectionElement _collectionElement = null;

    /**
     * Non-null while a banner download is pending. Reads and writes go through synchronized code
     * on this object.
     */
    private DynamicBannerDownloadOperationCreator _dynamicBannerOperationCreator = null;

    /**
     * Null means not yet resolved, while an empty list is valid. Both lists are set together in
     * downloadAndDisplayDynamicBanner and cleared together in clearSharedResources.
     */
    private List<SharedResource> _sharedResources = null;
    private List<UnversionedReference<SharedResource>> _unversionedSharedResources = null;

    private OnGestureListener _gestureListener;

    public HtmlCardView(BrowseView browseView) {
        super(browseView.getContext());

        _browseView = browseView;

        // Injection has to come before any use of the injected fields.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        // These params must remain RecyclerView.LayoutParams, because updateTemplateProperties
        // casts to that type to set margins.
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        _gestureListener = new OnGestureListener.SimpleOnGestureListener();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the web view is positioned, into the template's metadataGroup rectangle. The l, t,
        // r, b bounds passed in are ignored.
        if (_distilledTemplate.initialized && _webView != null) {
            _webView.getView().layout(_distilledTemplate.metadataGroup.left, _distilledTemplate.metadataGroup.top, _distilledTemplate.metadataGroup.right, _distilledTemplate.metadataGroup.bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (_distilledTemplate.initialized) {
            updateTemplateProperties();

            // The size is forced to the template's size. For example, a template 320 wide and 200
            // high gives a card measured at exactly 320x200, whatever the parent offered.
            super.onMeasure(MeasureSpec.makeMeasureSpec(_distilledTemplate.width, MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(_distilledTemplate.height, MeasureSpec.EXACTLY));
        } else {
            // The handler re-requests layout once distillation finishes, so this branch measures
            // again with the template's size.
            _distilledTemplate.distillationComplete.addOnce(_cardRefresherHandler);

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setDistilledTemplate(DistilledCardTemplate distilledTemplate) {
        // Compared by identity, so setting the same instance again skips the update.
        if (distilledTemplate != _distilledTemplate) {
            _distilledTemplate = distilledTemplate;

            updateTemplateProperties();
        }
    }

    private void updateTemplateProperties() {
        // Until the template is initialized, margins and background stay unset. onMeasure applies
        // them later.
        if (_distilledTemplate.initialized) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) getLayoutParams();
            lp.setMargins(_distilledTemplate.marginLeft, _distilledTemplate.marginTop, _distilledTemplate.marginRight, _distilledTemplate.marginBottom);
            setLayoutParams(lp);
            setBackgroundColor(_distilledTemplate.backgroundColor);
        }
    }

    @Override
    public void setCard(Card card) {
        // Captured before super.setCard changes the card's state, so a change of banner can be
        // detected below.
        DynamicBanner previousDynamicBanner = _dynamicBanner;

        super.setCard(card);

        if (card != null) {
            // Assumes the content element is a DynamicBanner. Any other type throws
            // ClassCastException.
            _dynamicBanner = (DynamicBanner) card.getContentElement();
            _collectionElement = card.getCollectionElement();

            _purgeManager.registerPurgeBlocker(_dynamicBanner, this, false);
        } else {
            _dynamicBanner = null;
            _collectionElement = null;
        }

        // The web view is dropped on every setCard, even for the same banner. It is added again
        // only through downloadAndDisplayDynamicBanner.
        if (_webView != null) {
            removeAllViews();
            _webView = null;
        }

        // Cleanup of the download, the purge blocker and the shared resources happens only when
        // the banner actually changed. Setting the same banner again keeps the resolved shared
        // resources.
        if (previousDynamicBanner != null && previousDynamicBanner != _dynamicBanner) {
            // Locked because the download callback reads and clears the creator on another thread.
            synchronized (this) {
                if (_dynamicBannerOperationCreator != null) {
                    _operationManager.cancelOperation(OperationTaskType.DYNAMIC_BANNER_DOWNLOAD, _dynamicBannerOperationCreator);
                    _dynamicBannerOperationCreator.unregisterRemovedHandler();
                    _dynamicBannerOperationCreator = null;
                }
            }

            _purgeManager.unregisterPurgeBlocker(previousDynamicBanner, this, false, true);

            clearSharedResources();
        }
    }

    private void clearSharedResources() {
        if (_sharedResources != null) {
            DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] Clearing cached version of shared resources.", hashCode());

            // Relies on _unversionedSharedResources being non-null whenever _sharedResources is,
            // which holds because both are set together.
            for (UnversionedReference<SharedResource> unversionedReference : _unversionedSharedResources) {
                unversionedReference.getChangedSignal().remove(_referenceChangeHandler);
            }

            _unversionedSharedResources = null;

            for (SharedResource sharedResource : _sharedResources) {
                _purgeManager.unregisterPurgeBlocker(sharedResource, this, false, true);
            }

            _sharedResources = null;
        }
    }

    public void setOnFocus(boolean isOnFocus) {
        // Lifecycle calls fire only on an actual change of focus, and only when a web view exists.
        // Gaining focus also starts update checks for shared resources.
        if (_isOnFocus != isOnFocus && _webView != null) {
            if (isOnFocus) {
                _webView.getLifecycleDelegate().onInView();
                checkForUpdatesOnSharedResources();
            } else {
                _webView.getLifecycleDelegate().onExitInView();
            }
        }

        _isOnFocus = isOnFocus;
    }

    private void checkForUpdatesOnSharedResources() {
        if (_dynamicBanner == null || _collectionElement == null) {
            DpsLog.e(DpsLogCategory.CARD_VIEW, "Unable to check for shared resource updates. Banner or CollectionElement is null. banner=%s, collectionElement=%s", _dynamicBanner, _collectionElement);
            return;
        }

        List<DynamicContentSharedResource> contentSharedResources = _dynamicBanner.getSharedResources();

        for (DynamicContentSharedResource contentSharedResource : contentSharedResources) {
            UnversionedReference<SharedResource> reference = contentSharedResource.getSharedResource();

            DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] Requesting shared resource update check for %s", hashCode(), reference.getEntityId());
            // Each shared-resource reference is used as its own operation key, paired with the
            // card's collection.
            _operationManager.requestOperation(OperationTaskType.SHARED_RESOURCE_UPDATE_CHECK, reference, new SharedResourceUpdateCheckOperationCreator(reference, _collectionElement.getCollection(), _operationFactory), false);
        }
    }

    /**
     * Callers must have set _sharedResources, because it is used both as the cache key and as the
     * content context.
     */
    private void addWebView() {
        Uri uri = _articleViewUtils.getDynamicContentHtmlUri(_dynamicBanner);

        _webView = _browseView.getCachedWebview(_card, _sharedResources);

        if (_webView == null) {
            DynamicContentContext contentContext = new DynamicContentContext(_collectionElement, _dynamicBanner, _sharedResources);
            _webView = new HtmlCardWebView(_collectionContext, contentContext, uri);

            _browseView.addCachedWebview(_card, _webView);
        } else {
            // A cached WebView may still be attached to another card view
            ViewParent parent = _webView.getView().getParent();

            // removeAllViews on the other card view removes every child it has, not just this web
            // view.
            if (parent instanceof HtmlCardView) {
                ((HtmlCardView) parent).removeAllViews();
            }
        }

        View view = _webView.getView();

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        _viewUtils.addView(HtmlCardView.this, view);

        // Content loads only after the view is attached to this card.
        _webView.loadContent();

        // setOnFocus fires only on a change of focus, so a card that is already focused gets
        // onInView here instead.
        if (_isOnFocus)
            _webView.getLifecycleDelegate().onInView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] HtmlCardView.onAttachedToWindow()", hashCode());

        downloadAndDisplayDynamicBanner(true);
    }

    private void downloadAndDisplayDynamicBanner(boolean allowSharedResourceUpdates) {
        if (_webView != null) {
            // The cache decides whether the current web view still matches this card and its
            // shared resources. If it matches, nothing is rebuilt.
            if (_browseView.isUpToDate(_webView, _card, _sharedResources)) {
                DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] WebView is not null. No need to add the WebView.", hashCode());
                return;
            } else {
                DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] WebView is not out of date. Need to update the WebView.", hashCode());
            }
        }

        if (_card == null) {
            DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] Card is null. Not showing DynamicBanner.", hashCode());
            return;
        }

        // Download callbacks can re-enter here after the view has been detached. This check stops
        // them from adding a web view then.
        if (!_viewUtils.isAttachedToWindow(HtmlCardView.this)) {
            DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] HtmlCardView is not attached. Returning.", hashCode());
            return;
        }

        // _card being non-null means setCard has also set _dynamicBanner, so this cannot be null
        // here.
        boolean isInstalled = _dynamicBanner.isInstalled();
        boolean isParsed = _dynamicBanner.isParsed();

        if (isInstalled && isParsed) {
            ManifestJsonDescriptor manifestJson = _dynamicBanner.getManifestJson();

            if (manifestJson == null) {
                DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] Must parse manifest json before getting list of shared resources.", hashCode());

                downloadAndParseBanner();
            } else {
                if (_sharedResources == null) {
                    // Updates are allowed only from onAttachedToWindow and only while online.
                    // Re-entries from download completion and reference changes pass false.
                    _sharedResources = _sharedResourceUtils.getInstalledSharedResources(manifestJson, HtmlCardView.this, allowSharedResourceUpdates && _networkUtils.isOnline(), _purgeManager);

                    // A null result means the resources are not ready yet, so a fresh banner
                    // download is started instead.
                    if (_sharedResources == null) {
                        DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] Shared resources were null. Shared resources must be non-null (including empty) before showing webview.", hashCode());
                        downloadAndParseBanner();
                        return;
                    }

                    Collection<DynamicContentSharedResource> contentSharedResources = manifestJson.sharedResourcesMap.values();

                    _unversionedSharedResources = new ArrayList<>();

                    // Subscribes to every shared-resource reference in the manifest, so
                    // clearSharedResources can later remove the handler from each one.
                    for (DynamicContentSharedResource contentSharedResource : contentSharedResources) {
                        UnversionedReference<SharedResource> reference = contentSharedResource.getSharedResource();
                        _unversionedSharedResources.add(reference);
                        reference.getChangedSignal().add(_referenceChangeHandler);
                    }
                }

                if (_webView == null) {
                    DpsLog.d(DpsLogCategory.CARD_VIEW, "[%x] Showing dynamic banner: %s", hashCode(), _dynamicBanner.getName());

                    addWebView();

                    // Marked complete only when a new web view has just been added.
                    setDownloadComplete(true);
                }
            }
        } else {
            DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] Download needed. installed=%b, parsed=%b.", hashCode(), isInstalled, isParsed);
            downloadAndParseBanner();
        }
    }

    /**
     * A synchronized method, so it uses the same monitor as the synchronized blocks. A creator
     * that is already pending prevents a second download.
     */
    private synchronized void downloadAndParseBanner() {
        if (_dynamicBannerOperationCreator != null) {
            DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] DynamicBanner download operation creator was not null. Not re-downloading.", hashCode());
            return;
        }

        _dynamicBannerOperationCreator = new DynamicBannerDownloadOperationCreator(_collectionElement.getCollection(), _collectionElement, _dynamicBanner, new Signal.Handler<Operation>() {
            @Override
            public void onDispatch(Operation operation) {
                DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] Finished DynamicBanner download operation.", HtmlCardView.this.hashCode());

                synchronized (HtmlCardView.this) {
                    // Ignore callbacks from a download that has since been replaced or cancelled
                    if (_dynamicBannerOperationCreator == null || _dynamicBannerOperationCreator.getRemovedHandler() != this) {
                        DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] DynamicBanner download operation dispatched for the wrong download (%s)", HtmlCardView.this.hashCode(), _dynamicBannerOperationCreator);
                        return;
                    }

                    _dynamicBannerOperationCreator.unregisterRemovedHandler();
                    _dynamicBannerOperationCreator = null;
                }

                // Runs for every final state, including failure, but only a COMPLETED operation
                // retries display.
                setDownloadComplete(true);

                if (operation.getState() == OperationState.COMPLETED) {
                    // The callback can arrive on another thread, so display is posted to the UI
                    // thread.
                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadAndDisplayDynamicBanner(false);
                        }
                    });
                }
            }
        }, _operationFactory);

        // The creator acts as both the operation key and the factory, so cancelOperation can find
        // it by the same object.
        _operationManager.requestOperation(OperationTaskType.DYNAMIC_BANNER_DOWNLOAD, _dynamicBannerOperationCreator, _dynamicBannerOperationCreator, false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] HtmlCardView.onDetachedFromWindow()", hashCode());
        // Detaching stops the pending download. The next attach starts a new one through
        // downloadAndDisplayDynamicBanner.
        _operationManager.cancelOperation(OperationTaskType.DYNAMIC_BANNER_DOWNLOAD, _dynamicBannerOperationCreator);
        _dynamicBannerOperationCreator = null;
    }

    //region Update listening
    private final Signal.Handler<Void> _cardRefresherHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void o) {
            // post places requestLayout on the view's UI-thread queue, wherever the distillation
            // signal was dispatched.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    };

    private final Signal.Handler<List<PropertyChange<UnversionedReference<SharedResource>>>> _referenceChangeHandler = new Signal.Handler<List<PropertyChange<UnversionedReference<SharedResource>>>>() {
        @Override
        public void onDispatch(List<PropertyChange<UnversionedReference<SharedResource>>> changes) {
            for (PropertyChange<UnversionedReference<SharedResource>> change : changes) {
                // A tryAutoUpdate change to true starts a banner download. A currentVersion change
                // rebuilds the web view with the new version.
                if ("tryAutoUpdate".equals(change.getPropertyName()) && (Boolean) change.getNewValue()) {
                    DpsLog.d(DpsLogCategory.CARD_VIEW, "[%x] Detected that a shared resource update is available for our banner. Downloading new version.", HtmlCardView.this.hashCode());
                    downloadAndParseBanner();
                } else if ("currentVersion".equals(change.getPropertyName())) {
                    DpsLog.d(DpsLogCategory.CARD_VIEW, "[%x] Detected that a shared resource update was downloaded for our banner. Unloading view to display new version.", HtmlCardView.this.hashCode());

                    if (!((SharedResource)change.getNewValue()).isInstalled()) {
                        DpsLog.e(DpsLogCategory.CARD_VIEW, "[%x] New version of the banner's shared resource is not installed. This should not happen.", HtmlCardView.this.hashCode());
                        // break skips every remaining change in this batch, not only this one.
                        break;
                    }

                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (_webView != null) {
                                DpsLog.d(DpsLogCategory.CARD_VIEW, "[%x] We're displaying an old version of the banner. Removing view so that we can show the new version.", HtmlCardView.this.hashCode());
                                // The old web view is removed and the resources are cleared first,
                                // so display resolves the new shared-resource versions.
                                removeAllViews();
                                _webView = null;
                            }

                            clearSharedResources();

                            downloadAndDisplayDynamicBanner(false);
                        }
                    });
                }
            }
        }
    };
    //endregion

    @Override
    public OnGestureListener getOnGestureListener() {
        // The listener is the default no-op SimpleOnGestureListener created in the constructor.
        return _gestureListener;
    }
}
