package br.com.solvanex.android.collectionview.controller;

import android.net.Uri;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.inject.Inject;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.analytics.metrics.ReferralMetrics;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.collectionview.DynamicContentContext;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.CollectionScrollPosition;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.model.DynamicContent;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.utils.UriUtils;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

/**
 * Navigation of one collection fragment: navto and goto links, in-place moves between the
 * fragment's elements with a back stack of the positions left behind, and links that leave the
 * viewer. A target among the fragment's own elements is shown in place; anything else opens a new
 * fragment through CollectionActivity.navigateTo with a LoadAt.
 *
 * navto forms: navto://collection/NAME[?openTo=browsePage|contentView],
 * navto://article/NAME[#anchor], navto://relative/current|next|previous[#anchor]. goto links name an
 * article (goto://NAME) or use the same relative forms.
 */
public class NavigationController {

    /**
     * The origin of a scroll position change. Listeners compare caller with themselves to skip
     * changes they made; animate asks the pager to animate the move.
     */
    public static class ScrollDescriptor {
        public final Object caller;
        public final boolean animate;

        public ScrollDescriptor(Object caller, boolean animate) {
            this.caller = caller;
            this.animate = animate;
        }
    }

    /**
     * Which end a paged article opens at when it is swiped into view.
     */
    public enum ArticleBoundary {
        FIRST,
        LAST
    }

    @Inject ThreadUtils _threadUtils;
    @Inject ReferralMetrics _referralMetrics;

    private final BackStackManager _backStackManager;
    private CollectionContext _collectionContext = null;
    /** Where each horizontal neighbour of the focus should open; read by the paged content. */
    private final Map<CollectionElement, ArticleBoundary> _articlePositions =
            new WeakHashMap<CollectionElement, ArticleBoundary>();

    public NavigationController(BackStackManager backStackManager) {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _backStackManager = backStackManager;
    }

    /**
     * Runs while the context is still being built (its metering manager is not set yet).
     */
    public void postConstruct(CollectionContext collectionContext) {
        _collectionContext = collectionContext;
    }

    /*
     * Links
     */

    public void handleNavToUri(Uri uri) {
        handleNavToUri(uri, null);
    }

    public void handleNavToUri(final Uri uri, final View sharedElement) {
        if (!_threadUtils.isMainThread()) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleNavToUri(uri, sharedElement);
                }
            });
            return;
        }
        DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "handleNavToUri %s", uri);
        if (uri == null || _collectionContext == null) {
            return;
        }

        String type = uri.getHost();
        List<String> segments = uri.getPathSegments();
        String name = segments.isEmpty() ? null : segments.get(0);

        if ("collection".equalsIgnoreCase(type) && name != null) {
            navigateToCollection(name, Collection.OpenTo.parse(uri.getQueryParameter("openTo")), sharedElement);
        } else if ("article".equalsIgnoreCase(type) && name != null) {
            navigateToArticle(name, uri.getFragment(), sharedElement);
        } else if ("relative".equalsIgnoreCase(type) && name != null) {
            navigateRelative(name, uri.getFragment());
        } else if (type != null && name == null) {
            // The short form navto://<article>[#anchor], as handleGoToUri reads goto://<article>.
            navigateToArticle(type, uri.getFragment(), sharedElement);
        } else {
            DpsLog.w(DpsLogCategory.NAVIGATION_CONTROLLER, "Unsupported navto URI %s", uri);
        }
    }

    public void handleGoToUri(Uri uri) {
        DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "handleGoToUri %s", uri);
        if (uri == null) {
            return;
        }
        String host = uri.getHost();
        if ("relative".equalsIgnoreCase(host) || "article".equalsIgnoreCase(host)
                || "collection".equalsIgnoreCase(host)) {
            handleNavToUri(uri);
        } else if (host != null) {
            String fragment = uri.getFragment();
            handleNavToUri(Uri.parse("navto://article/" + Uri.encode(host)
                    + (fragment != null ? "#" + fragment : "")));
        }
    }

    /**
     * Opens a link that leaves the viewer: in the in-app browser when asked, else in another app.
     */
    public void handleUri(DynamicContentContext contentContext, Uri uri, boolean openInApp) {
        DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "handleUri %s inApp=%b", uri, openInApp);
        UriUtils.handleUri(contentContext != null ? contentContext.getDynamicContent() : null,
                contentContext != null ? contentContext.getSharedResources() : null,
                uri, openInApp);
    }

    /*
     * In-place navigation and the back stack
     */

    /**
     * Moves the fragment's focus to one of its elements, keeping the current position on the back
     * stack. The element already in focus is set again: a browse page in front of it (as after a
     * restart) gives way to it.
     */
    public void navTo(CollectionElement element, boolean animate) {
        if (_collectionContext == null || element == null) {
            return;
        }
        CollectionScrollPositionManager manager = _collectionContext.getScrollPositionManager();
        CollectionElement focus = manager.getScrollPosition().getFocusElement();
        if (focus != null && focus.getId() != element.getId()) {
            _backStackManager.pushToBackStack(focus, focus.getScrollPosition());
        }
        _referralMetrics.setMetrics(element, ReferralMetrics.GestureType.NAVTO);
        manager.setScrollPosition(element, new ScrollDescriptor(this, animate), false);
    }

    public void clearBackStack() {
        _backStackManager.clear();
    }

    /**
     * Goes back to the last position left by an in-place navigation.
     *
     * @return false when the back stack is empty, so Back goes on to the fragment back stack
     */
    public boolean handleBackNavigation() {
        BackStackManager.BackStackEntry entry = _backStackManager.popFromBackStack();
        if (entry == null || _collectionContext == null) {
            return false;
        }
        CollectionElement element = entry.getElement();
        DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "Back to %s", DpsLog.getName(element.getContentElement()));
        if (entry.getArticlePosition() != null) {
            element.setScrollPosition(entry.getArticlePosition(), new ScrollDescriptor(this, false), true);
        }
        _collectionContext.getScrollPositionManager().setScrollPosition(element, new ScrollDescriptor(this, true), false);
        return true;
    }

    /**
     * Records where a horizontally paged neighbour of the focus opens: its last page when it lies
     * before the focus (swiping back), its first page after.
     */
    public void setArticlePosition(CollectionElement element, ArticleBoundary boundary) {
        synchronized (_articlePositions) {
            _articlePositions.put(element, boundary);
        }
    }

    /**
     * Where a paged article should open, or null when nothing was recorded for it.
     */
    public ArticleBoundary getArticlePosition(CollectionElement element) {
        synchronized (_articlePositions) {
            return _articlePositions.get(element);
        }
    }

    /*
     * Targets
     */

    private CollectionElement findViewableElement(Collection collection, String name) {
        if (collection == null || collection.isShell() || collection.getLeadingChunk() == null) {
            return null;
        }
        for (CollectionElement element : new ArrayList<CollectionElement>(collection.getLeadingChunk().getViewableElements())) {
            ContentElement<?> content = element.getContentElement();
            if (content != null && name.equals(content.getName())) {
                return element;
            }
        }
        return null;
    }

    private void navigateToCollection(String name, Collection.OpenTo openTo, View sharedElement) {
        CollectionElement element = findViewableElement(_collectionContext.getCollection(), name);
        if (element != null && openTo == Collection.OpenTo.BROWSE_PAGE) {
            // Its browse page is one of this fragment's pages.
            navTo(element, true);
            return;
        }
        if (element == null) {
            element = findViewableElement(_collectionContext.getDrawerCollection(), name);
            if (element != null && openTo == Collection.OpenTo.BROWSE_PAGE) {
                // A page of the top level: restart there, as the drawer does.
                CollectionElement topLevelElement = _collectionContext.getDrawerCollectionElement();
                topLevelElement.setScrollPosition(new CollectionScrollPosition(name), new ScrollDescriptor(this, false), false);
                topLevelElement.backgroundPersist();
                _collectionContext.getActivity().navigateTo(new LoadAt(LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT,
                        Integer.valueOf(topLevelElement.getId()), _collectionContext), null, true);
                return;
            }
        }
        LoadAt loadAt;
        if (element != null) {
            // The collection's own elements, from its start.
            loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_ELEMENT_ID_INDIRECT, Integer.valueOf(element.getId()), _collectionContext);
        } else {
            loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_FIND_ELEMENT, Integer.valueOf(-1),
                    new LoadAt.CollectionTarget(name, openTo), null, _collectionContext);
        }
        _collectionContext.getActivity().navigateTo(loadAt, sharedElement);
    }

    private void navigateToArticle(String name, String anchor, View sharedElement) {
        CollectionElement element = findViewableElement(_collectionContext.getCollection(), name);
        if (element != null) {
            setNamedAnchor(element, anchor);
            navTo(element, true);
            return;
        }
        // Look the article up in this collection's pages that are not loaded yet.
        Collection collection = _collectionContext.getCollection();
        LoadAt loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_FIND_ELEMENT,
                Integer.valueOf(_collectionContext.getCollectionElement().getId()),
                new LoadAt.CollectionTarget(collection.getName(), Collection.OpenTo.CONTENT_VIEW),
                new LoadAt.ArticleTarget(name, anchor), _collectionContext);
        _collectionContext.getActivity().navigateTo(loadAt, sharedElement);
    }

    private void navigateRelative(String where, String anchor) {
        CollectionScrollPosition position = _collectionContext.getScrollPositionManager().getScrollPosition();
        int index = position.getFocusIndex();
        if ("next".equalsIgnoreCase(where)) {
            index++;
        } else if ("previous".equalsIgnoreCase(where)) {
            index--;
        } else if (!"current".equalsIgnoreCase(where)) {
            DpsLog.w(DpsLogCategory.NAVIGATION_CONTROLLER, "Unsupported relative target %s", where);
            return;
        }
        List<CollectionElement> elements = position.getViewableElements();
        if (elements == null || index < 0 || index >= elements.size()) {
            return;
        }
        CollectionElement element = elements.get(index);
        setNamedAnchor(element, anchor);
        if (index != position.getFocusIndex()) {
            navTo(element, true);
        }
    }

    private static void setNamedAnchor(CollectionElement element, String anchor) {
        if (anchor != null && !anchor.isEmpty() && element.getContentElement() instanceof DynamicContent) {
            ((DynamicContent) element.getContentElement()).setNamedAnchor(anchor);
        }
    }
}
