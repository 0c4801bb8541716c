/*
 * Hosts one HTML article inside a collection view: it owns a container view and creates the HTML
 * asset view lazily, the first time the window lifecycle moves it into a state other than
 * EXIT_FAR. EXIT_FAR or unloadController tears the asset view down. The constructor injects
 * dependencies, then subscribes handlers to the fragment-started signal, the collection element's
 * change signal and the article's named-anchor signal, and unloadController removes all three.
 * Reaching distance zero from the focused article fires open and view analytics, and leaving it
 * persists the collection element. Vertical scroll ends report scroll analytics, and saved
 * instance state carries the asset view's state.
 */
package br.com.solvanex.android.collectionview.controller;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.analytics.ArticleEvents;
import br.com.solvanex.android.analytics.CollectionEvents;
import br.com.solvanex.android.articlemodel.Dimension;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.collectionview.DynamicContentContext;
import br.com.solvanex.android.content.ContentFactory;
import br.com.solvanex.android.content.HtmlAssetView;
import br.com.solvanex.android.content.IContent;
import br.com.solvanex.android.content.delegates.IContentLifecycle;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.signal.ChangeSignalMessage;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.webview.DpsAbstractWebView;

import java.util.List;

import javax.inject.Inject;

public class HtmlArticleContentViewController extends AbstractArticleContentViewController
        implements DpsAbstractWebView.ScrollListener {

    @Inject
    ContentFactory _contentFactory;
    @Inject
    ArticleViewUtils _articleViewUtils;
    private final DynamicContentContext _contentContext;
    /**
     * Stays MAX_VALUE only until the constructor overwrites it. Zero means this is the focused
     * article.
     */
    protected int _distanceFromFocusArticle = Integer.MAX_VALUE;
    private final Uri _webViewUri; // web view content Uri
    private final HtmlAssetViewContainer _webViewContainer;
    /**
     * Null until setContentLifecycle first creates it, and null again after unloadController.
     * Every handler checks it before use.
     */
    private HtmlAssetView _htmlAssetView = null;
    private final CollectionEvents _collectionEvents;
    private final ArticleEvents _articleEvents;
    private final Signal.Handler<Void> _fragmentStartedHandler;
    /**
     * Acts only when the sender is an Article and an asset view exists. Otherwise
     * getAndResetNamedAnchor is never called, so the article keeps its anchor.
     */
    private Signal.Handler<ChangeSignalMessage<String>> _namedAnchorChangedHandler = new Signal.Handler<ChangeSignalMessage<String>>() {

        @Override
        public void onDispatch(ChangeSignalMessage<String> data) {
            final Object sender = data.getSender();
            if (sender instanceof Article) {
                if (_htmlAssetView != null) {
                    final Article article = (Article) sender;
                    final String namedAnchor = article.getAndResetNamedAnchor();
                    _htmlAssetView.navToNamedAnchor(namedAnchor);
                }
            }
        }
    };
    /**
     * Only the FULL ready state marks the controller ready to display and restores the saved
     * scroll position. Partial states are ignored.
     */
    private final Signal.Handler<IContent> _readyHandler = new Signal.Handler<IContent>() {
        public void onDispatch(IContent data) {
            if (data.getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.FULL) {
                setReadyToDisplay(true);
                if (_htmlAssetView != null) {
                    _htmlAssetView.scrollToLastSavedPosition();
                }
            }
        };
    };
    /**
     * For each scrollPosition change, the origin is cast to a ScrollDescriptor. A change whose
     * caller is this asset view is skipped, so a position the view reported itself does not make
     * it scroll again.
     */
    private final Signal.Handler<List<PropertyChange<CollectionElement>>> _positionChangedHandler =
            new Signal.Handler<List<PropertyChange<CollectionElement>>>() {
                public void onDispatch(List<PropertyChange<CollectionElement>> data) {
                    for (PropertyChange<CollectionElement> change : data) {
                        if ("scrollPosition".equals(change.getPropertyName())) {
                            NavigationController.ScrollDescriptor desc = (NavigationController.ScrollDescriptor) change.getOrigin();
                            if (desc.caller != _htmlAssetView && _htmlAssetView != null) {
                                _htmlAssetView.scrollToLastSavedPosition();
                            }
                        }
                    }
                }
            };

    public HtmlArticleContentViewController(CollectionContext collectionContext, DynamicContentContext contentContext,
                                            int distanceFromFocusArticle, SignalFactory signalFactory, CollectionEvents collectionEvents,
                                            ArticleEvents articleEvents) {
        super(collectionContext, signalFactory);
        // injection
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _contentContext = contentContext;
        _distanceFromFocusArticle = distanceFromFocusArticle;
        // The content URI is computed once here and reused each time the asset view is recreated
        // after an unload.
        _webViewUri = _articleViewUtils.getDynamicContentHtmlUri(_contentContext.getDynamicContent());
        _webViewContainer = new HtmlAssetViewContainer(collectionContext.getActivity());
        _collectionEvents = collectionEvents;
        _articleEvents = articleEvents;
        // When the fragment restarts while this is the focused article, open and view analytics
        // fire again.
        _fragmentStartedHandler = new Signal.Handler<Void>() {

            public void onDispatch(Void data) {
                if (_distanceFromFocusArticle == 0) {
                    onFocus();
                }
            }
        };
        _collectionContext.getFragment().getStartedSignal().add(_fragmentStartedHandler);
        _contentContext.getCollectionElement().getChangedSignal().add(_positionChangedHandler);
        _contentContext.getDynamicContent().getNamedAnchorChangedSignal().add(_namedAnchorChangedHandler);
        // A controller created already in focus tracks its open right away, because
        // setDistanceFromFocusArticle fires only on a change.
        if (_distanceFromFocusArticle == 0) {
            onFocus();
        }
    }

    @Override
    public View getView() {
        return _webViewContainer;
    }

    @Override
    public void setMaxDimensions(Dimension maxDimensions, int viewableElementIndex) {
        super.setMaxDimensions(maxDimensions, viewableElementIndex);
        if (_articleViewUtils.isJupiterHtmlArticle(_contentContext.getDynamicContent())) {
            _webViewContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (maxDimensions != null) {
            Article article = (Article) _contentContext.getDynamicContent();
            final float widthScale = (float) maxDimensions.width / article.getDimensions().width;
            final float heightScale = (float) maxDimensions.height / article.getDimensions().height;
            final float scale = Math.min(widthScale, heightScale);
            final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) (article.getDimensions().width * scale),
                    (int) (article.getDimensions().height * scale));
            _webViewContainer.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void unloadController() {
        _contentContext.getCollectionElement().backgroundPersist();
        if (_htmlAssetView != null) {
            // remove scroll listener
            _htmlAssetView.removeScrollListener(this);
            _htmlAssetView.getLifecycleDelegate().onExitFar();
            _htmlAssetView.releaseWebView();
            _htmlAssetView = null;
            _webViewContainer.removeAllViews();
        }
        _collectionContext.getFragment().getStartedSignal().remove(_fragmentStartedHandler);
        _contentContext.getCollectionElement().getChangedSignal().remove(_positionChangedHandler);
        _contentContext.getDynamicContent().getNamedAnchorChangedSignal().remove(_namedAnchorChangedHandler);
    }

    @Override
    public void setDistanceFromFocusArticle(int distance, boolean visibleToUser) {
        if (_distanceFromFocusArticle == 0 && distance != 0) {
            _contentContext.getCollectionElement().backgroundPersist();
        } else if (_distanceFromFocusArticle != distance && distance == 0) {
            onFocus();
        }
        _distanceFromFocusArticle = distance;
        _visibleToUser = visibleToUser;
    }

    @Override
    public void setFragmentAdded(boolean isFragmentAdded) {
        // Disappearance is dispatched only on a change from added to not added, while visible and
        // after the page has finished loading. It has to come before the super call, which updates
        // _isFragmentAdded.
        if (_isFragmentAdded && !isFragmentAdded && _visibleToUser && _htmlAssetView != null
                && _htmlAssetView.hasLoadCompleted()) {
            _htmlAssetView.dispatchOnDisappear();
        }
        super.setFragmentAdded(isFragmentAdded);
    }

    @Override
    public void setImmediateVisibility(boolean visibleToUser) {
    }

    @Override
    public void onLifecycleUpdateStarting() {
    }

    @Override
    public boolean addMemoryEstimate(WindowLocation location) {
        return true;
    }

    @Override
    public void updateWindowSize(WindowSize maxSize) {
        maxSize.consumeCenterLocation();
    }

    @Override
    public void setContentLifecycle(final WindowLocation location, final IContentLifecycle.LifecycleState state) {
        if (state == IContentLifecycle.LifecycleState.EXIT_FAR) {
            unloadController();
        } else {
            if (_htmlAssetView == null) {
                _htmlAssetView = _contentFactory.getContentForHtmlUri(_collectionContext, _contentContext, _webViewUri,
                        ((Article) _contentContext.getDynamicContent()).isMigrated());
                final WebView webView = (WebView) _htmlAssetView.getView();
                // When web view caching is disabled, the cache is cleared each time a new asset
                // view is created.
                if (!_contentContext.isWebViewCachingEnabled()) {
                    webView.clearCache(true);
                }
                webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // add scroll listener
                _htmlAssetView.addScrollListener(this);
                _webViewContainer.addView(webView);
                // The handler is registered before the manual dispatch below, so a FULL state
                // reached either before or after registration is handled.
                _htmlAssetView.getLifecycleDelegate().addReadyToDisplayHandler(_readyHandler);
                // Dispatch once now in case the content is already fully ready.
                _readyHandler.onDispatch(_htmlAssetView);
            }
            switch (state) {
                case IN_VIEW:
                    _htmlAssetView.getLifecycleDelegate().onInView();
                    break;
                case NEAR:
                    _htmlAssetView.getLifecycleDelegate().onNear(0, location);
                    break;
                case FAR:
                    _htmlAssetView.getLifecycleDelegate().onFar(0, location);
                    break;
                case OUTSIDE:
                    _htmlAssetView.getLifecycleDelegate().onOutside();
                    break;
                default:
                    throw new IllegalStateException("Unhandled lifecycle state: " + state);
            }
        }
    }

    /**
     * Open is tracked for the parent collection only when there is one. The article view is
     * tracked in every case.
     */
    private void onFocus() {
        final CollectionElement parentCE = _collectionContext.getCollectionElement();
        if (parentCE != null) {
            _collectionEvents.trackOpen(parentCE, _collectionContext);
        }
        _articleEvents.trackView(_contentContext.getCollectionElement());
    }

    @Override
    public void setContentScaleToDefault() {
    }

    @Override
    public void onScrollEnd(DpsAbstractWebView.Direction yDirection) {
        if (yDirection == DpsAbstractWebView.Direction.DOWN || yDirection == DpsAbstractWebView.Direction.UP) {
            _articleEvents.trackScroll(_contentContext.getCollectionElement());
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle outState = super.onSaveInstanceState();
        if (_htmlAssetView != null) {
            if (outState == null) {
                outState = new Bundle();
            }
            _htmlAssetView.saveState(outState);
        }
        DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "HtmlArticleContentViewController(%x).onSaveInstanceState(%x)",
                hashCode(), outState != null ? outState.hashCode() : 0);
        return outState;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "HtmlArticleContentViewController(%x).onRestoreInstanceState(%x)",
                hashCode(), savedInstanceState != null ? savedInstanceState.hashCode() : 0);
        if (_htmlAssetView != null) {
            if (savedInstanceState != null) {
                _htmlAssetView.restoreState(savedInstanceState);
            }
        }
    }

    /**
     * Takes the full size offered by its parent, measures children up to that size, and lays each
     * non-GONE child over its whole bounds.
     */
    private static class HtmlAssetViewContainer extends ViewGroup {

        public HtmlAssetViewContainer(Activity activity) {
            super(activity);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            final int height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width, height);
            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                // Children are measured AT_MOST the container size, but onLayout still places them
                // at the full width and height.
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            final int width = getWidth();
            final int height = getHeight();
            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    child.layout(0, 0, width, height);
                }
            }
        }
    }
}
