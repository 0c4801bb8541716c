/*
 * A vertical drawer list that receives its services by field injection in the constructor, then in
 * init() finds its RecyclerView child and gives it a DrawerAdapter built from those services.
 * setCollectionContext, scrollToSelectedItem, getDrawerState and setDrawerState all work through
 * the list, adapter or layout manager that init creates, so init must come first. onLayout can be
 * switched off with setSuppressLayout.
 */
package br.com.solvanex.android.collectionview.drawer;

import android.content.Context;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.auth.AuthenticationModel;
import br.com.solvanex.android.chrome.ChromeCustomization;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.entitlement.EntitlementHelper;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import javax.inject.Inject;

public class DrawerView extends LinearLayout {
    @Inject SettingsService _settingsService;
    @Inject ThreadUtils _threadUtils;
    @Inject BackgroundExecutor _executor;
    @Inject SignalFactory _signalFactory;
    @Inject AuthenticationModel _authModel;
    @Inject ChromeCustomization _chromeCustomization;
    @Inject EntitlementHelper _entitlementHelper;

    RecyclerView _list;
    LinearLayoutManager _layoutManager;
    private Context _context;

    public DrawerView(Context context, AttributeSet attr) {
        super(context, attr);
        _context = context;

        // Injection runs inside the constructor, so the services are already set when init hands
        // them to the adapter.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    /**
     * Call this once the drawer_list child exists, for example after the layout is inflated.
     * Before then findViewById has nothing to return.
     */
    public void init() {
        DpsLog.v(DpsLogCategory.DRAWER, "DrawerView@%x init", this.hashCode());

        // The cast requires the drawer_list view to be a RecyclerView.
        _list = (RecyclerView) findViewById(R.id.drawer_list);

        // Use the linear layout manager
        _layoutManager = new LinearLayoutManager(getContext());
        _layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        _list.setLayoutManager(_layoutManager);

        // Specify the adapter
        DrawerAdapter adapter = new DrawerAdapter(
                _context, _threadUtils, _signalFactory, _authModel, _settingsService,
                _executor, _chromeCustomization, _entitlementHelper);
        // This is the only place the adapter is created, so getDrawerAdapter returns null until
        // init has run.
        _list.setAdapter(adapter);
    }

    public void setCollectionContext(CollectionContext newContext) {
        // With no adapter, the branch below logs and drops newContext. It is not kept for later.
        if (getDrawerAdapter() != null) {
            getDrawerAdapter().setCollectionContext(newContext);
        } else {
            // The most likely reason for this is being called before init().
            DpsLog.wtf(DpsLogCategory.DRAWER, "DrawerView.setCollectionContext " +
                    "called before drawerView was initialized.");
        }
    }

    /**
     * While true, onLayout skips positioning children, so they keep their previous positions until
     * the flag is cleared.
     */
    private boolean _suppressLayout = false;
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Skipping super only affects the placement of children. Measuring still happens as usual.
        if (_suppressLayout) return;
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Scrolls only when the selected item lies outside the completely visible range, and
     * overshoots by half that range so the item lands near the middle. For example, with first 10,
     * last 16 and selected 4, the target is max(4 - 3, 0) = 1. With selected 25 and 30 items, the
     * target is min(28, 29) = 28.
     */
    public void scrollToSelectedItem() {
        if (getDrawerAdapter() == null)
            return;
        int selectedIndex = getDrawerAdapter().getSelectedIndex();
        // -1 is the adapter's value for no selection, so nothing scrolls.
        if (selectedIndex != -1) {
            DpsLog.v(DpsLogCategory.DRAWER, "DrawerView@%x >>> scrollToSelectedIndex %d",
                    this.hashCode(), selectedIndex);
            // If no item is completely visible, both positions are -1. Any selection then takes
            // the second branch with a zero offset and scrolls straight to itself.
            int firstIndex = _layoutManager.findFirstCompletelyVisibleItemPosition();
            int lastIndex = _layoutManager.findLastCompletelyVisibleItemPosition();
            if (selectedIndex < firstIndex) {
                selectedIndex = Math.max(selectedIndex - (lastIndex - firstIndex) / 2, 0);
                _layoutManager.scrollToPosition(selectedIndex);
            }
            else if (selectedIndex > lastIndex) {
                selectedIndex = selectedIndex + (lastIndex - firstIndex) / 2;
                // Clamped so the overshoot never passes the last adapter position.
                selectedIndex = Math.min(selectedIndex, getDrawerAdapter().getItemCount() - 1);
                _layoutManager.scrollToPosition(selectedIndex);
            }
        }
    }

    public DrawerAdapter getDrawerAdapter() {
        // Returns null when no adapter is set. The cast assumes any adapter on the list is a
        // DrawerAdapter.
        return (DrawerAdapter) _list.getAdapter();
    }

    public void setSuppressLayout(boolean suppressLayout) {
        DpsLog.v(DpsLogCategory.DRAWER, "DrawerView@%x suppressLayout=%s",
                this.hashCode(), suppressLayout);
        _suppressLayout = suppressLayout;
    }

    /**
     * Saves and restores the drawer's scroll state through its layout manager.
     */
    public Parcelable getDrawerState() {
        // The returned Parcelable is meant for setDrawerState. It needs the layout manager that
        // init creates.
        return _layoutManager.onSaveInstanceState();
    }

    public void setDrawerState(Parcelable drawerState) {
        DpsLog.v(DpsLogCategory.DRAWER, "DrawerView@%x setDrawerState",
                this.hashCode());
        // The state is handed to the same layout manager that getDrawerState saved it from.
        _layoutManager.onRestoreInstanceState(drawerState);
    }
}
