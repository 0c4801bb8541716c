package br.com.solvanex.android.collectionview.controller;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.analytics.SearchEvents;
import br.com.solvanex.android.analytics.metrics.ReferralMetrics;
import br.com.solvanex.android.auth.AuthenticationModel;
import br.com.solvanex.android.chrome.ChromeCustomization;
import br.com.solvanex.android.chrome.ChromeStyleDescriptor;
import br.com.solvanex.android.chrome.ChromeViewType;
import br.com.solvanex.android.collectionview.CollectionActivity;
import br.com.solvanex.android.collectionview.pinning.PinView;
import br.com.solvanex.android.collectionview.view.CollectionDrawerLayout;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.entitlement.EntitlementService;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.model.Publication;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.search.DpsSearchView;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.FontUtils;
import br.com.solvanex.android.utils.NetworkUtils;
import br.com.solvanex.android.utils.PreferencesService;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;
import br.com.solvanex.android.utils.factories.ViewFactory;

/**
 * The activity-wide HUD: the toolbar over the collection. With DEFAULT HUD visibility the user
 * toggles it by tapping, and it is locked shown while the drawer is open or an action mode runs
 * (one lock, not a count: the drawer locks on every slide frame and unlocks once). Any other HUD
 * visibility keeps it hidden. Its title and menu follow the element in focus: share for articles,
 * refresh and the pin button for collections, search when the publication has search enabled.
 */
public class HudViewController {

    private final CollectionActivity _activity;
    private final ThreadUtils _threadUtils;
    private final ViewFactory _viewFactory;
    private final ChromeCustomization _chromeCustomization;

    private CollectionDrawerLayout _drawerLayout = null;
    private Menu _menu = null;
    private PinView _pinView = null;
    private boolean _isLocked = false;
    private boolean _isVisible = true;
    private CollectionElement _focusElement = null;
    private ContentElement _focusContent = null;

    public HudViewController(CollectionActivity activity, ThreadUtils threadUtils,
            ReferralMetrics referralMetrics, BackgroundExecutor executor, NetworkUtils networkUtils,
            EntitlementService entitlementService, AuthenticationModel authenticationModel,
            ViewFactory viewFactory, PreferencesService preferencesService, DeviceUtils deviceUtils,
            SearchEvents searchEvents, FontUtils fontUtils, ChromeCustomization chromeCustomization) {
        _activity = activity;
        _threadUtils = threadUtils;
        _viewFactory = viewFactory;
        _chromeCustomization = chromeCustomization;
    }

    /**
     * Takes the toolbar of the layout and styles it from the navigation bar style, and shows its
     * home button for the drawer toggle (updateDrawerToggle turns it into Up below the top level).
     */
    public void setCollectionDrawerLayout(CollectionDrawerLayout drawerLayout) {
        _drawerLayout = drawerLayout;
        Toolbar toolbar = (Toolbar) drawerLayout.findViewById(R.id.toolbar);
        ChromeStyleDescriptor style = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE);
        if (toolbar != null && style != null) {
            if (style.backgroundColor != null) {
                toolbar.setBackgroundDrawable(new ColorDrawable(style.backgroundColor));
            }
            if (style.fontColor != null) {
                toolbar.setTitleTextColor(style.fontColor);
            }
        }
        if (_activity.getSupportActionBar() != null) {
            _activity.getSupportActionBar().setDisplayHomeAsUpEnabled(!_chromeCustomization.shouldHideDrawer());
        }
        resetState();
    }

    private boolean isDefaultVisibility() {
        return _chromeCustomization.getHudVisibility() == ChromeCustomization.HudVisibility.DEFAULT;
    }

    public boolean isVisible() {
        return _isVisible;
    }

    public void show() {
        if (!isDefaultVisibility() && !_isLocked) {
            return;
        }
        setVisible(true);
    }

    /**
     * Does nothing while a lock holds the HUD shown.
     */
    public void hide() {
        if (_isLocked) {
            return;
        }
        setVisible(false);
    }

    public void toggle() {
        if (_isVisible) {
            hide();
        } else {
            show();
        }
    }

    /**
     * Shows the HUD and keeps it shown until unlock.
     */
    public void lockShown() {
        _isLocked = true;
        setVisible(true);
    }

    /**
     * Outside DEFAULT visibility the HUD goes back to hidden, as the lock alone had shown it.
     */
    public void unlock() {
        _isLocked = false;
        if (!isDefaultVisibility()) {
            setVisible(false);
        }
    }

    /**
     * Back to the start state: shown with DEFAULT visibility, hidden otherwise.
     */
    public void resetState() {
        setVisible(isDefaultVisibility() || _isLocked);
    }

    private void setVisible(boolean visible) {
        ActionBar actionBar = _activity.getSupportActionBar();
        _isVisible = visible;
        if (actionBar == null) {
            return;
        }
        if (visible) {
            actionBar.show();
        } else {
            actionBar.hide();
        }
    }

    /**
     * Called with the menu the activity inflated (share and refresh); adds search and the pin
     * button.
     */
    public void setActionBarMenu(Menu menu) {
        _menu = menu;

        Publication publication = MainApplication.getPublication() != null
                ? MainApplication.getPublication().getCurrent() : null;
        if (publication != null && publication.isSearchEnabled()) {
            MenuItem searchItem = menu.add(Menu.NONE, R.id.search_button, Menu.NONE, R.string.search);
            MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM
                    | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            DpsSearchView searchView = new DpsSearchView(_activity);
            SearchManager searchManager = (SearchManager) _activity.getSystemService(Context.SEARCH_SERVICE);
            if (searchManager != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(_activity.getComponentName()));
            }
            searchView.setOnQueryTextListener(_activity);
            MenuItemCompat.setActionView(searchItem, searchView);
        }

        if (_pinView != null) {
            _pinView.onDestroy();
        }
        _pinView = _viewFactory.createPinView(_activity, null);
        MenuItem pinItem = menu.add(Menu.NONE, R.id.pin_button, Menu.NONE, R.string.pin);
        MenuItemCompat.setShowAsAction(pinItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItemCompat.setActionView(pinItem, _pinView);

        updateMenu();
    }

    /**
     * The element now in focus: sets the title and the menu items that apply to it.
     */
    public void setFocusContent(final CollectionElement collectionElement, final ContentElement contentElement) {
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _focusElement = collectionElement;
                _focusContent = contentElement;
                DpsLog.v(DpsLogCategory.CHROME_CUSTOMIZATION, "HUD focus %s", contentElement != null ? contentElement.getName() : null);

                ActionBar actionBar = _activity.getSupportActionBar();
                if (actionBar != null) {
                    String title = contentElement != null ? contentElement.getTitle() : null;
                    actionBar.setTitle(title != null ? title : "");
                }
                updateMenu();
            }
        });
    }

    private void updateMenu() {
        if (_menu == null) {
            return;
        }
        boolean isArticle = _focusContent instanceof Article;
        boolean isCollection = _focusContent instanceof Collection;

        MenuItem share = _menu.findItem(R.id.social_share_button);
        if (share != null) {
            share.setVisible(isArticle);
        }
        MenuItem refresh = _menu.findItem(R.id.refresh_button);
        if (refresh != null) {
            refresh.setVisible(isCollection);
        }
        if (_pinView != null) {
            _pinView.setCollectionElement(isCollection ? _focusElement : null);
            MenuItem pin = _menu.findItem(R.id.pin_button);
            if (pin != null) {
                pin.setVisible(_pinView.getVisibility() == PinView.VISIBLE);
            }
        }
    }

    public CollectionElement getFocusElement() {
        return _focusElement;
    }

    public void onDestroy() {
        if (_pinView != null) {
            _pinView.onDestroy();
            _pinView = null;
        }
        _menu = null;
        _drawerLayout = null;
    }
}
