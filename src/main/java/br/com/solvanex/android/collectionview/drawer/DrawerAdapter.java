/*
 * Turns the drawer collection's leading chunk into RecyclerView rows, adds fixed action rows after
 * them, and tracks which element row is highlighted. Three signal handlers feed it: chunk elements
 * added, authentication changed and scroll position changed. The first two rebuild the whole list
 * on the UI thread. The third only moves the selection and redraws. setCollectionContext detaches
 * the previous context's chunk and scroll listeners before attaching new ones. onDestroy detaches
 * those plus the authentication listener attached in the constructor. Selection is matched by
 * element id rather than by row object, so a highlight survives rebuilds that create new
 * DrawerMenuItem objects.
 */
package br.com.solvanex.android.collectionview.drawer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.auth.AuthenticationModel;
import br.com.solvanex.android.chrome.ChromeCustomization;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.collectionview.controller.CollectionScrollPositionManager;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.entitlement.EntitlementHelper;
import br.com.solvanex.android.model.ChunkElementsAddedData;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.signal.collection.ISignalingPagedChunk;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

/**
 * The drawer's rows: the viewable elements of the drawer (top-level) collection, then sign in/out
 * when the app has authentication, then settings (and the test screen in performance builds).
 * The element in focus of the top-level fragment is highlighted. Rows are rebuilt when the drawer
 * collection gets elements, when the sign-in state changes, and on each new collection context.
 */
public class DrawerAdapter extends RecyclerView.Adapter<DrawerItemHolder> {

    private final Context _context;
    private final ThreadUtils _threadUtils;
    private final AuthenticationModel _authenticationModel;
    private final Selector<CollectionElement> _selector;

    private final List<DrawerMenuItem> _items = new ArrayList<DrawerMenuItem>();
    private CollectionContext _collectionContext = null;
    private ISignalingPagedChunk _drawerChunk = null;
    private CollectionScrollPositionManager _scrollPositionManager = null;

    public DrawerAdapter(Context context, ThreadUtils threadUtils, SignalFactory signalFactory,
            AuthenticationModel authenticationModel, SettingsService settingsService,
            BackgroundExecutor executor, ChromeCustomization chromeCustomization,
            EntitlementHelper entitlementHelper) {
        _context = context;
        _threadUtils = threadUtils;
        _authenticationModel = authenticationModel;
        _selector = new Selector<CollectionElement>(signalFactory);

        // This subscription lasts for the adapter's whole life; onDestroy is the only place that
        // removes it.
        _authenticationModel.getChangedSignal().add(_authenticationChangedHandler);
        // No chunk is known yet, so the first list holds only the action rows: sign in/out when
        // authentication exists, settings, and the test row in performance builds.
        rebuildItems();
    }

    public void setCollectionContext(CollectionContext collectionContext) {
        DpsLog.v(DpsLogCategory.DRAWER, "DrawerAdapter@%x setCollectionContext", hashCode());
        // Runs first so the old chunk and scroll manager stop calling into this adapter before the
        // fields change. It also nulls both fields, so a null context leaves a list with only the
        // action rows.
        removeListeners();
        _collectionContext = collectionContext;

        if (collectionContext != null) {
            Collection drawerCollection = collectionContext.getDrawerCollection();
            // A missing or shell drawer collection gives no chunk, so the rebuild adds no element
            // rows and no elements-added listener is attached.
            _drawerChunk = drawerCollection != null && !drawerCollection.isShell()
                    ? drawerCollection.getLeadingChunk() : null;
            if (_drawerChunk != null) {
                _drawerChunk.getElementsAddedSignal().add(_elementsAddedHandler);
            }
            // Only the top-level fragment pages through drawer elements, so only there the
            // selection follows the focus.
            if (collectionContext.isTopLevelElement()) {
                _scrollPositionManager = collectionContext.getScrollPositionManager();
                _scrollPositionManager.getPositionChangedSignal().add(_scrollPositionChangedHandler);
                // Seeds the highlight with the current focus, so it is right before the first
                // scroll position change arrives.
                _selector.setSelection(collectionContext.getCollectionElementInFocus());
            } else {
                // Any other context clears the highlight, since its focus is not a drawer element.
                _selector.setSelection(null);
            }
        }
        rebuildItems();
    }

    /**
     * The index of the highlighted row, or -1 when none is highlighted.
     */
    public int getSelectedIndex() {
        // Only COLLECTION_ELEMENT rows are checked, and the first match wins; action rows never
        // count as selected.
        for (int i = 0; i < _items.size(); i++) {
            DrawerMenuItem item = _items.get(i);
            if (item.type == DrawerMenuItem.Type.COLLECTION_ELEMENT && isSelected(item)) {
                return i;
            }
        }
        return -1;
    }

    public void onDestroy() {
        removeListeners();
        _authenticationModel.getChangedSignal().remove(_authenticationChangedHandler);
    }

    private void removeListeners() {
        if (_drawerChunk != null) {
            _drawerChunk.getElementsAddedSignal().remove(_elementsAddedHandler);
            _drawerChunk = null;
        }
        if (_scrollPositionManager != null) {
            _scrollPositionManager.getPositionChangedSignal().remove(_scrollPositionChangedHandler);
            _scrollPositionManager = null;
        }
    }

    private boolean isSelected(DrawerMenuItem item) {
        CollectionElement selection = _selector.getSelection();
        // Action rows carry a null extra, so the instanceof check fails and they are never
        // highlighted. A null selection matches nothing.
        return selection != null && item.extra instanceof CollectionElement
                && ((CollectionElement) item.extra).getId() == selection.getId();
    }

    /**
     * Must run on the UI thread, because it changes what the RecyclerView shows.
     */
    private void rebuildItems() {
        _items.clear();
        if (_drawerChunk != null) {
            // Iterates over a copy of the viewable elements, so the loop reads a fixed snapshot
            // even if the chunk's list changes meanwhile.
            for (CollectionElement element : new ArrayList<CollectionElement>(_drawerChunk.getViewableElements())) {
                ContentElement<?> content = element.getContentElement();
                String label = content.getTitle();
                // An element titled "" with the name "Home" gets the label "Home"; a non-empty
                // title always wins.
                if (label == null || label.isEmpty()) {
                    label = content.getName();
                }
                _items.add(new DrawerMenuItem(DrawerMenuItem.Type.COLLECTION_ELEMENT, label, element));
            }
        }
        if (_authenticationModel.hasAuthentication()) {
            // The label depends on the current sign-in state, which is why an authentication
            // change triggers a full rebuild.
            _items.add(new DrawerMenuItem(DrawerMenuItem.Type.SIGN_IN, _context.getString(
                    _authenticationModel.isSignedIn() ? R.string.drawer_sign_out : R.string.drawer_sign_in), null));
        }
        _items.add(new DrawerMenuItem(DrawerMenuItem.Type.SETTINGS, _context.getString(R.string.drawer_settings), null));
        if (MainApplication.isPerformance()) {
            _items.add(new DrawerMenuItem(DrawerMenuItem.Type.TEST_ACTIVITY, _context.getString(R.string.drawer_test_activity), null));
        }
        // The whole list was replaced, so every row is rebound rather than notifying single
        // positions.
        notifyDataSetChanged();
    }

    /**
     * One shared instance that both the elements-added and authentication handlers post.
     */
    private final Runnable _rebuildRunnable = new Runnable() {
        @Override
        public void run() {
            rebuildItems();
        }
    };

    @Override
    public DrawerItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DrawerItemHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(DrawerItemHolder holder, int position) {
        DrawerMenuItem item = _items.get(position);
        holder.bind(item, isSelected(item));
    }

    @Override
    public int getItemCount() {
        return _items.size();
    }

    private final Signal.Handler<ChunkElementsAddedData> _elementsAddedHandler = new Signal.Handler<ChunkElementsAddedData>() {
        @Override
        public void onDispatch(ChunkElementsAddedData data) {
            // Defers the rebuild to the UI thread, which rebuildItems requires.
            _threadUtils.postOnUiThread(_rebuildRunnable, 0, true);
        }
    };

    private final Signal.Handler<List<PropertyChange<AuthenticationModel>>> _authenticationChangedHandler =
            new Signal.Handler<List<PropertyChange<AuthenticationModel>>>() {
        @Override
        public void onDispatch(List<PropertyChange<AuthenticationModel>> changes) {
            _threadUtils.postOnUiThread(_rebuildRunnable, 0, true);
        }
    };

    private final Signal.Handler<PropertyChange<CollectionScrollPositionManager>> _scrollPositionChangedHandler =
            new Signal.Handler<PropertyChange<CollectionScrollPositionManager>>() {
        @Override
        public void onDispatch(PropertyChange<CollectionScrollPositionManager> change) {
            // Copies the field to a local and returns if it is null, because removeListeners may
            // already have detached this adapter from the manager.
            final CollectionScrollPositionManager manager = _scrollPositionManager;
            if (manager == null) {
                return;
            }
            // The focus element is read on the dispatching thread. Only the selection change and
            // redraw happen on the UI thread.
            final CollectionElement focus = manager.getScrollPosition().getFocusElement();
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _selector.setSelection(focus);
                    notifyDataSetChanged();
                }
            });
        }
    };
}
