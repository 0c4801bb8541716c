/*
 * Runs the collection screen: it builds a drawer layout with a toolbar, a HUD controller and a
 * CollectionFragment, then turns drawer picks, menu items, search and push intents, back presses
 * and share results into navigation. Only one fragment is current at a time. It is held in
 * _fragment under the tag fragment_tag; navigateTo replaces it and pushes the old one onto the
 * back stack, and onBackPressed reads it back by tag. Targets that arrive before a
 * CollectionContext exists, or while the activity is stopped, wait in the static _navToUri. When
 * the orientation or multi-window size stops matching what onCreate recorded, the activity
 * recreates itself, guarded by _shouldRecreate and _calledRecreate.
 */
package br.com.solvanex.android.collectionview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.analytics.AnalyticsTracker;
import br.com.solvanex.android.analytics.CollectionEvents;
import br.com.solvanex.android.analytics.SearchEvents;
import br.com.solvanex.android.analytics.metrics.ReferralMetrics;
import br.com.solvanex.android.articlemodel.Dimension;
import br.com.solvanex.android.auth.AuthenticationModel;
import br.com.solvanex.android.auth.NativeAuthenticationFragment;
import br.com.solvanex.android.auth.WebViewAuthenticationFragment;
import br.com.solvanex.android.browseview.view.ImageCardView;
import br.com.solvanex.android.chrome.ChromeCustomization;
import br.com.solvanex.android.chrome.ChromeStyleDescriptor;
import br.com.solvanex.android.chrome.ChromeViewType;
import br.com.solvanex.android.collectionview.controller.CollectionScrollPositionManager;
import br.com.solvanex.android.collectionview.controller.CollectionViewUtils;
import br.com.solvanex.android.collectionview.controller.HudViewController;
import br.com.solvanex.android.collectionview.controller.LoadAt;
import br.com.solvanex.android.collectionview.controller.NavigationController;
import br.com.solvanex.android.collectionview.controller.ViewControllerFactory;
import br.com.solvanex.android.collectionview.drawer.DrawerMenuItem;
import br.com.solvanex.android.collectionview.drawer.DrawerView;
import br.com.solvanex.android.collectionview.gesture.DpsGestureDetector;
import br.com.solvanex.android.collectionview.gesture.DpsGestureListener;
import br.com.solvanex.android.collectionview.gesture.OnGestureListener;
import br.com.solvanex.android.collectionview.paywall.PaywallDialogFragment;
import br.com.solvanex.android.collectionview.view.CollectionDrawerLayout;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.content.RendererFactory;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.image.BitmapFactory;
import br.com.solvanex.android.library.settings.SettingsActivity;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.CollectionScrollPosition;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.model.Publication;
import br.com.solvanex.android.model.enums.Orientation;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.model.joins.UnversionedReference;
import br.com.solvanex.android.model.preflight.MasterAccount;
import br.com.solvanex.android.placeholder.TestActivity;
import br.com.solvanex.android.preflightview.PreflightModel;
import br.com.solvanex.android.preflightview.PreflightNavigator;
import br.com.solvanex.android.push.DpsGcmListenerService;
import br.com.solvanex.android.push.PushService;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.collection.ISignalingPagedChunk;
import br.com.solvanex.android.socialshare.SocialShareService;
import br.com.solvanex.android.transition.SimpleTransitionListener;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.DpsActivity;
import br.com.solvanex.android.utils.GenerateCoverageReport;
import br.com.solvanex.android.utils.NetworkUtils;
import br.com.solvanex.android.utils.PerformanceLogger;
import br.com.solvanex.android.utils.PreferencesService;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;
import br.com.solvanex.android.utils.factories.ViewFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.inject.Inject;

/**
 * Main Activity for the collection view. Hosts the navigation drawer, the HUD and the
 * collection fragments, which are kept via the fragment manager.
 */
public class CollectionActivity extends DpsActivity implements SearchView.OnQueryTextListener {

    /**
     * This field is static, so a pending target outlives this instance and survives recreation. It
     * is set from intents and from navigateTo(Uri), handed to the NavigationController once a
     * context exists and the activity is not stopped, and reset to null afterwards.
     */
    private static Uri _navToUri = null;
    /**
     * Set only through setCollectionContext and null until then, so onResume, search, sharing and
     * the home button each check it before use.
     */
    private CollectionContext _collectionContext;

    /*
     ***********************************************************************************************
     * Injected Classes
     ***********************************************************************************************
     */

    @Inject AnalyticsTracker _analyticsTracker;
    /**
     * These injected fields, together with _analyticsTracker above, are package-visible so the
     * Dagger adapter can assign them. The constructor fills them before onCreate runs.
     */
    @Inject AuthenticationModel _authenticationModel;
    @Inject BitmapFactory _bitmapFactory;
    @Inject ChromeCustomization _chromeCustomization;
    @Inject CollectionEvents _collectionEvents;
    @Inject CollectionViewUtils _collectionViewUtils;
    @Inject ViewControllerFactory _controllerFactory;
    @Inject DeviceUtils _deviceUtils;
    @Inject BackgroundExecutor _executor;
    @Inject DpsGestureDetector _gestureDetector;
    @Inject DpsGestureListener _gestureListener;
    @Inject NetworkUtils _networkUtils;
    @Inject PreferencesService _preferencesService;
    @Inject PreflightModel _preflightModel;
    @Inject PushService _pushService;
    @Inject ReferralMetrics _referralMetrics;
    @Inject RendererFactory _rendererFactory;
    @Inject SearchEvents _searchEvents;
    @Inject SettingsService _settingsService;
    @Inject SocialShareService _socialShareService;
    @Inject ThreadUtils _threadUtils;
    @Inject ViewFactory _viewFactory;

    /*
     ***********************************************************************************************
     * Private Member Variables
     ***********************************************************************************************
     */

    private ActionBarDrawerToggle _drawerToggle = null;
    /**
     * The drawer layout, HUD controller, drawer toggle and drawer view stay null when onCreate
     * finishes early or skips setup because of a wrong orientation. That is why later callbacks
     * test them before use.
     */
    private CollectionDrawerLayout _drawerLayout = null;
    protected DrawerView _drawerView = null;

    /**
     * The fragment currently shown in the collection container under the tag fragment_tag.
     * navigateTo swaps in a new one, onBackPressed reads it again by tag after the pop, and
     * resetAndRecreateActivity clears it.
     */
    private CollectionFragment _fragment = null;

    private HudViewController _hudController;
    /**
     * Set by onDown when a touch hid a visible HUD, so the single tap that follows does not toggle
     * the HUD back on.
     */
    private boolean _hudAlreadyHidden = false;
    /**
     * Changed only on versions before Lollipop, where the start and end of the support action mode
     * are tracked.
     */
    private boolean _isSupportActionModeActive = false;
    /**
     * Read from chrome customization in onCreate. When true, updateDrawerToggle drives the action
     * bar Up arrow instead of the drawer indicator.
     */
    private boolean _isDrawerDisabled = false;

    private ActionMode _actionMode = null;
    /**
     * Null means the value has not been computed yet. activityInWrongOrientationFromApp fills it
     * on the first call and returns the cached answer afterwards.
     */
    private Boolean _activityInWrongOrientation = null;
    /**
     * The usable size and orientation captured in onCreate. Later checks compare them with the
     * current values to decide whether to recreate.
     */
    private Dimension _activityDimension = null;
    private Orientation _activityOrientation = null;
    /**
     * Sticky recreate decision. Once shouldRecreate sets it to true, it is only recomputed after
     * onConfigurationChanged clears it, and the recreate override refuses to run unless it is
     * true.
     */
    private boolean _shouldRecreate = false;
    /**
     * Makes the recreate override call super.recreate at most once per instance, so the delayed
     * and the immediate recreate paths cannot both restart the activity.
     */
    private boolean _calledRecreate = false;
    private Menu _menu;
    /**
     * The last query that was passed to search navigation. An identical ACTION_SEARCH arriving in
     * onNewIntent is ignored until onQueryTextChange sees different text and clears this field.
     */
    private String _lastSubmittedSearchQuery = null;
    /**
     * Drawer state waiting to be applied. It comes either from the saved bundle or from an open
     * drawer at save time, and it is cleared as soon as the drawer view receives it.
     */
    private Parcelable _drawerSavedState = null;
    /**
     * The bundle passed to onCreate. onSaveInstanceState saves it again in full when no fragment
     * was created, so the state survives an instance that skipped setup.
     */
    private Bundle _savedInstanceState = null;

    private BroadcastReceiver _socialShareReceiver;
    /**
     * A random suffix for the broadcast action this instance listens to, so each activity's share
     * results reach only its own receiver.
     */
    private String _socialShareReceiverId;

    private TextView _previewModeLabel;
    private View _preflightMyProjectsButton;

    /*
     ***********************************************************************************************
     * Constructor
     ***********************************************************************************************
     */

    public CollectionActivity() {
        // Injection happens in the constructor, so every @Inject field is set before the framework
        // calls onCreate.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        DpsLog.d(DpsLogCategory.ACTIVITY, "CollectionActivity@%x init", hashCode());
    }

    /*
     ***********************************************************************************************
     * DpsActivity Overrides
     ***********************************************************************************************
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this call comes ahead
        // of super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // warmLaunch is written on every save, so its presence marks a restore such as after a
            // rotation. The scroll position manager is then told through its static flag that a
            // rotation is in progress.
            if (savedInstanceState.getBoolean("warmLaunch", false)) {
                CollectionScrollPositionManager.IS_ROTATING = true;
            }
            this._savedInstanceState = savedInstanceState;
            this._drawerSavedState = savedInstanceState.getParcelable("drawer_state");
        }

        // initStyles runs first because customizeChrome and shouldHideDrawer both read the loaded
        // styles.
        _chromeCustomization.initStyles();
        customizeChrome();
        _isDrawerDisabled = _chromeCustomization.shouldHideDrawer();

        // When this instance is not the root of its task, two intents make it finish at once. A
        // launcher MAIN intent shows the existing task instead of a second copy. dps.action.finish
        // is the action navigateTo(Uri) sends to bring the task to the front.
        if (!this.isTaskRoot()) {
            Intent intent = getIntent();
            String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && Intent.ACTION_MAIN.equals(intentAction)) {
                DpsLog.w(DpsLogCategory.ACTIVITY, "Main activity is not the task root. Finishing.");
                finish();
                return;
            } else if ("dps.action.finish".equals(intentAction)) {
                DpsLog.d(DpsLogCategory.ACTIVITY, "Started activity with ACTION_FINISH. Finishing activity.");
                finish();
                return;
            }
        }

        // The size and orientation recorded here are the baseline that
        // activityInWrongOrientationFromDevice and isActivityDimensionChangedInMultiWindow compare
        // against.
        _activityDimension = _deviceUtils.getUsableScreenDimensions(this);
        _activityOrientation = _deviceUtils.getCurrentOrientation();

        // In the wrong orientation no views are built. onStart then sees shouldRecreate and
        // restarts the activity, and onCreateOptionsMenu returns false for the same reason.
        if (activityInWrongOrientation()) {
            DpsLog.d(DpsLogCategory.ACTIVITY, "Not creating activity due to being in the wrong orientation");
        } else {
            // Preflight builds check publication access on create and on resume, except for
            // previews launched with the phonegapServer extra.
            if (MainApplication.isPreflight() && !isPreviewFromPhoneGapServer()) {
                checkAndRevokePreflightAccess();
            }

            _gestureDetector.reset();

            _drawerLayout = _viewFactory.createCollectionDrawerLayout(this);

            setContentView(_drawerLayout);

            Toolbar toolbar = (Toolbar) _drawerLayout.findViewById(R.id.toolbar);
            // The toolbar from the inflated drawer layout becomes the support action bar, which
            // the HUD controller and the drawer toggle below rely on.
            setSupportActionBar(toolbar);

            _hudController = _controllerFactory.createHudViewController(this);

            // While this activity is in front, the hardware volume keys adjust the media stream.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            _hudController.setCollectionDrawerLayout(_drawerLayout);

            // The toggle's callbacks keep the HUD locked visible while the drawer is open or being
            // dragged, and they hide the keyboard when the drawer opens.
            _drawerToggle = new ActionBarDrawerToggle(
                    this,                   /* host Activity */
                    _drawerLayout,          /* DrawerLayout object */
                    R.string.openDrawer,    /* "open drawer" description for accessibility */
                    R.string.closeDrawer    /* "close drawer" description for accessibility */
            ) {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    super.onDrawerSlide(drawerView, slideOffset);
                    // Locking the Hud to visible while the drawer is open, and unlocking it just after the drawer has closed.
                    // This needs to be here in addition to the onDrawerOpen and onDrawerClosed
                    // callbacks for the case when the user slides the drawer and holds it before
                    // releasing it.
                    if (slideOffset > 0) {
                        // Any offset above zero means the drawer is at least partly open; the
                        // offset is zero only when the drawer is fully closed.
                        _hudController.lockShown();
                    } else {
                        _hudController.unlock();
                    }
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    // Lock the Hud to be visible while the drawer is open
                    _hudController.lockShown();

                    // The keyboard is hidden only when some view has focus, because the window
                    // token is taken from the focused view.
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (null != imm && null != CollectionActivity.this.getCurrentFocus()) {
                        imm.hideSoftInputFromWindow(
                                CollectionActivity.this.getCurrentFocus().getWindowToken(), 0);
                    }
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    // Unlock the Hud so that the visibility works as normal.
                    _hudController.unlock();
                }
            };

            _drawerLayout.setDrawerListener(_drawerToggle);
            // When the chrome hides the drawer, the drawer indicator is switched off.
            _drawerToggle.setDrawerIndicatorEnabled(!_isDrawerDisabled);

            // Two sources can set the pending target. The first is the data URI of a
            // dps.action.NAVTO intent. The second is any navTo value found by CollectionViewUtils,
            // which wins when both exist. onResume or setCollectionContext consumes the target
            // later.
            if (getIntent() != null && "dps.action.NAVTO".equals(getIntent().getAction())) {
                _navToUri = getIntent().getData();
            }

            String navTo = _collectionViewUtils.getNavToFromIntent(getIntent());
            if (navTo != null) {
                _navToUri = Uri.parse(navTo);
            }

            // The saved bundle and the tag used by onSaveInstanceState are passed to the factory.
            // The log line below allows for a null result.
            _fragment = _viewFactory.createCollectionFragment(this, savedInstanceState, "fragment_tag");
            DpsLog.v(DpsLogCategory.ACTIVITY, "CollectionActivity(%x) created _fragment %x",
                    hashCode(), (_fragment != null) ? _fragment.hashCode() : 0);

            // syncState makes the indicator match the drawer's current open or closed state.
            _drawerToggle.syncState();

            _drawerView = (DrawerView) findViewById(R.id.drawer_list_container);
            if (_drawerView != null) {
                _drawerView.init();

                // The saved drawer state is applied here only if a context has already been set.
                // Otherwise setCollectionContext applies it when the context arrives.
                if (_collectionContext != null) {
                    _drawerView.setCollectionContext(_collectionContext);
                    // Restore the saved drawer state if there is one
                    if (_drawerSavedState != null) {
                        _drawerView.setDrawerState(_drawerSavedState);
                        this._drawerSavedState = null;
                    }
                }
            }

            _previewModeLabel = (TextView)findViewById(R.id.menu_preview_label);

            if (_previewModeLabel != null) {
                // The preview label appears for preview settings except in preflight builds, where
                // it stays hidden and the My Projects button below is shown.
                if (_settingsService.isPreview() && !MainApplication.isPreflight()) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)_previewModeLabel.getLayoutParams();
                    mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
                    _previewModeLabel.setVisibility(View.VISIBLE);
                } else {
                    _previewModeLabel.setVisibility(View.GONE);
                }
            }

            _preflightMyProjectsButton = findViewById(R.id.back_to_my_projects);

            if (_preflightMyProjectsButton != null) {
                if (MainApplication.isPreflight()) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)_preflightMyProjectsButton.getLayoutParams();
                    mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
                    _preflightMyProjectsButton.setVisibility(View.VISIBLE);
                    _preflightMyProjectsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clearing the saved preflight orientation and publication before
                            // returning to the project list matches what onBackPressed does at the
                            // root of the back stack.
                            _preferencesService.setString("PreflightOrientation", null);
                            _preferencesService.setString("PreflightPublication", null);

                            PreflightNavigator.goToDrawerActivity(CollectionActivity.this);
                        }
                    });
                } else {
                    _preflightMyProjectsButton.setVisibility(View.GONE);
                }
            }

            // Handles the broadcast sent when the user picks a share target. For intents addressed
            // to this app's package, it reads the chosen component and reports it together with
            // the element in focus. The receiver is registered on the application context with
            // this instance's action and unregistered in onDestroy.
            this._socialShareReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getPackage().equals(MainApplication.getAppContext().getPackageName())) {
                        ComponentName componentName = (ComponentName) intent.getExtras()
                                .getParcelable(Intent.EXTRA_CHOSEN_COMPONENT);
                        CollectionElement collectionElement = getCollectionElementInFocus();
                        _socialShareService.sendAnalytics(componentName, collectionElement);
                    }
                }
            };
            // A random UUID makes the action social.analytics.<id> unique to this instance.
            // actionSocialShare passes the same id into the share intent.
            this._socialShareReceiverId = UUID.randomUUID().toString();
            this.getApplicationContext().registerReceiver(this._socialShareReceiver,
                    new IntentFilter("social.analytics." + this._socialShareReceiverId));
        }
    }

    /**
     * The window background follows the article style and the status bar color follows the status
     * bar style. Each is skipped when its descriptor or color is null. setStatusBarColor exists
     * only from Lollipop on, so earlier versions get just the window flag.
     */
    private void customizeChrome() {
        // Set the window background from the article style
        ChromeStyleDescriptor baseStyleDescriptor = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.ARTICLE);

        if (baseStyleDescriptor != null && baseStyleDescriptor.backgroundColor != null) {
            ColorDrawable colorDrawable = new ColorDrawable(baseStyleDescriptor.backgroundColor);
            getWindow().setBackgroundDrawable(colorDrawable);
        }

        // Set status bar color if defined
        ChromeStyleDescriptor statusBarStyleDescriptor = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.STATUS_BAR_STYLE);

        if (statusBarStyleDescriptor != null && statusBarStyleDescriptor.backgroundColor != null) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(statusBarStyleDescriptor.backgroundColor);
            }
        }
    }

    /**
     * True only when the launch intent has extras containing the phonegapServer key, whatever its
     * value.
     */
    private boolean isPreviewFromPhoneGapServer() {
        Bundle extras = getIntent().getExtras();

        return extras != null && extras.containsKey("phonegapServer");
    }

    /**
     * Looks up the current publication by name in the preflight model. If viewing it is not
     * permitted, the revoke prompt is posted through runOnUiThread, because this method is also
     * called from _accountListRefreshedHandler.
     */
    private void checkAndRevokePreflightAccess() {
        String publicationId = MainApplication.getPublication().getCurrent().getName();

        if (!this._preflightModel.isPublicationViewPermitted(publicationId)) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _preflightModel.showRevokeAccessPrompt(CollectionActivity.this);
                }
            });
        }
    }

    /**
     * @param drawerTarget Change the Drawer indicator to up if the current CollectionElement is not
     *                     an option in the drawer
     */
    public void updateDrawerToggle(final CollectionElement drawerTarget) {
        // Does nothing when onCreate skipped setup. With the drawer hidden, the Up arrow shows
        // only for a non-top-level target. With the drawer enabled, the indicator shows for
        // top-level targets, hides for others, and for a null target shows only when the back
        // stack is empty. Example: drawer enabled, null target, two back stack entries, so the
        // indicator is off.
        if (_drawerToggle != null) {
            if (_isDrawerDisabled) {
                // Update the Action Bar navigation
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    if (drawerTarget != null && !drawerTarget.isTopLevelCollection()) {
                        // The drawerTarget is not a top-level collection and so not in the drawer list
                        actionBar.setDisplayHomeAsUpEnabled(true);
                    } else {
                        actionBar.setDisplayHomeAsUpEnabled(false);
                    }
                }
            } else {
                // Update the DrawerToggle status
                if (drawerTarget == null) {
                    _drawerToggle.setDrawerIndicatorEnabled(getSupportFragmentManager().getBackStackEntryCount() == 0);
                } else if (drawerTarget.isTopLevelCollection()) {
                    _drawerToggle.setDrawerIndicatorEnabled(true);
                } else {
                    _drawerToggle.setDrawerIndicatorEnabled(false);
                }
            }
        }
    }

    /**
     * Always writes warmLaunch so onCreate can recognize a restore. With a fragment, the fragment
     * is saved under fragment_tag, and the drawer state is captured only if the drawer is open and
     * nothing is already pending. Without a fragment, the bundle this instance was created with is
     * copied forward, so an instance that skipped setup loses nothing.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("warmLaunch", true);
        if (_fragment != null) {
            getSupportFragmentManager().putFragment(outState, "fragment_tag", _fragment);
            if (this._drawerSavedState == null && _drawerLayout != null
                    && _drawerView != null && _drawerLayout.isDrawerOpen(Gravity.LEFT)) {

                DpsLog.v(DpsLogCategory.DRAWER, "onSaveInstanceState %x drawerIsOpen", hashCode());
                this._drawerSavedState = _drawerView.getDrawerState();
            }

            if (_drawerSavedState != null) {
                outState.putParcelable("drawer_state", _drawerSavedState);
            }
        } else if (_savedInstanceState != null) {
            outState.putAll(_savedInstanceState);
        }
    }

    /**
     * Runs after onStart. It reopens the drawer only while the saved drawer state has not yet been
     * handed to the drawer view, that is, before setCollectionContext has run.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (this._drawerSavedState != null
                && _drawerLayout != null && _drawerToggle != null) {

            DpsLog.v(DpsLogCategory.DRAWER, "onRestoreInstanceState %x openDrawer", hashCode());
            _drawerLayout.openDrawer(Gravity.LEFT);
            // Sync (animate) the interpolation between the drawer icon and the back arrow icon.
            _drawerToggle.onDrawerOpened(_drawerLayout.findViewById(R.id.drawer));
        } else {
            DpsLog.v(DpsLogCategory.DRAWER, "onRestoreInstanceState %x NOT OPEN", hashCode());
        }
    }

    /**
     * Either restarts the activity or finishes wiring listeners. A user-rotatable activity waits
     * 1000 ms before recreating, and any other waits 1 ms. Otherwise it settles the analytics
     * opt-in, passes the stored push preference to the push service, attaches the tap listener to
     * the decor view and, in preflight, subscribes to account list refreshes.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (shouldRecreate()) {
            // Started in the wrong orientation or size, so recreate the Activity.
            recreateActivity(isDualOrientation() ? 1000 : 1);
        } else {
            // Either asks the user for tracking consent or calls setPrivacyStatus with null.
            if (this._analyticsTracker.isOptInDialogRequired()) {
                _analyticsTracker.showEnableUsageTrackerPrompt(this);
            } else {
                _analyticsTracker.setPrivacyStatus(null);
            }

            Boolean isEnabled = _preferencesService.getBoolean(PreferencesService.PUSH_ENABLED_STATUS);
            _pushService.setUserPushOptIn(isEnabled);

            // Activate the Listener to detect the Tap
            _gestureListener.setRoot(getWindow().getDecorView());

            // The tap handler is installed only when the chrome lets the user toggle the HUD,
            // which is the same condition toggleHud checks.
            if (_chromeCustomization.getHudVisibility() == ChromeCustomization.HudVisibility.DEFAULT) {
                // onDown and onSingleTapConfirmed work as a pair. Example: with the HUD visible,
                // the touch down hides it and sets the flag, so the confirmed tap does nothing and
                // the HUD stays hidden. With the HUD hidden, onDown returns false and the tap
                // toggles it visible.
                _gestureListener.setExternalOnGestureListener(new OnGestureListener.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        _hudAlreadyHidden = false;
                        // when start touching, if Hud is visible it will hide without flash.
                        if (_hudController != null && _hudController.isVisible()) {
                            _hudController.hide();
                            _hudAlreadyHidden = true;
                            return true;
                        }

                        return false;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // On Tap, hide the keyboard and clear the focus
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        if (null != imm && null != CollectionActivity.this.getCurrentFocus()) {
                            imm.hideSoftInputFromWindow(
                                    CollectionActivity.this.getCurrentFocus().getWindowToken(), 0);
                            CollectionActivity.this.getCurrentFocus().clearFocus();
                        }

                        // Toggle the HUD unless onDown has already hidden it
                        if (_hudController != null && !_hudAlreadyHidden) {
                            toggleHud();
                            return true;
                        }

                        return false;
                    }
                });
            }

            // Added here and removed in onStop, so the handler rechecks preflight access only
            // while the activity is started.
            if (MainApplication.isPreflight() && !isPreviewFromPhoneGapServer()) {
                this._preflightModel.getAccountListRefreshedSignal().add(this._accountListRefreshedHandler);
            }
        }
    }

    /**
     * Rechecks preflight access. It then hands any pending target to the navigation controller
     * once a context exists, clearing the target so it runs only once, and resets the HUD state.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (MainApplication.isPreflight() && !isPreviewFromPhoneGapServer()) {
            checkAndRevokePreflightAccess();
        }

        if (_navToUri != null && _collectionContext != null) {
            _collectionContext.getNavigationController().handleNavToUri(_navToUri);
            _navToUri = null;
        }

        if (_hudController != null) {
            _hudController.resetState();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Removal depends only on the preflight check, which covers the add made in onStart.
        if (MainApplication.isPreflight()) {
            this._preflightModel.getAccountListRefreshedSignal().remove(this._accountListRefreshedHandler);
        }
    }

    /**
     * Every handled item type closes the drawer at the end, while unknown types return without
     * closing it.
     */
    public void onDrawerItemSelected(final DrawerMenuItem item) {
        switch (item.type) {
            case COLLECTION_ELEMENT:
                final CollectionElement navTo = (CollectionElement) item.extra;
                // Collection navigation is posted 155 ms later, so the closeDrawer call below runs
                // first and navigation starts after it.
                _threadUtils.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        navigateToTlcElement(navTo);
                    }
                }, 155L, false);
                break;
            case SETTINGS:
                Intent intent = new Intent(CollectionActivity.this, SettingsActivity.class);
                startActivity(intent);
                break;
            // The sign-in item works as a toggle. A signed-in user is signed out. Otherwise, with
            // web view authentication, the web dialog opens when online and an alert is shown when
            // offline; without it, the native dialog opens.
            case SIGN_IN:
                if (_authenticationModel.isSignedIn()) {
                    _authenticationModel.signOut();
                } else if (_authenticationModel.isAuthenticationUsingWebView()) {
                    if (_networkUtils.isOnline()) {
                        WebViewAuthenticationFragment.showAuthenticationDialog(CollectionActivity.this);
                    } else {
                        new AlertDialog.Builder(CollectionActivity.this)
                            .setMessage(R.string.authenticationNoNetwork)
                            .setPositiveButton(R.string.alert_ok, null)
                            .create().show();
                    }
                } else {
                    NativeAuthenticationFragment.showAuthenticationDialog(CollectionActivity.this);
                }
                break;
            case TEST_ACTIVITY:
                // This intent is built from the application's current activity rather than from
                // this instance.
                Intent intentTest = new Intent(MainApplication.getCurrentActivity(), TestActivity.class);
                startActivity(intentTest);
                break;
            default:
                return;
        }

        _drawerLayout.closeDrawer(Gravity.LEFT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return _gestureDetector.onTouchEvent(ev);
    }

    /**
     * isFinishing separates a final close from a recreate, so renderer logging and bitmap release
     * happen only when the activity is really going away. The share receiver, HUD controller and
     * drawer adapter are torn down on every destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (isFinishing()) {
            _rendererFactory.logResourceInformation();
            _bitmapFactory.releaseResources();
        }

        if (_hudController != null) {
            _hudController.onDestroy();
        }

        if (this._socialShareReceiver != null) {
            this.getApplicationContext().unregisterReceiver(this._socialShareReceiver);
        }

        if (_drawerView != null) {
            _drawerView.getDrawerAdapter().onDestroy();
        }

        // a popup or dialog can't be dismissed if it belongs to a destroyed Activity
        _analyticsTracker.dismissEnableUsageTrackerPrompt();
    }

    /**
     * Returns false in the wrong orientation, where no HUD controller exists, so no menu is shown.
     * In performance builds, six debug items are added in group 1 with ids 1 to 6, and
     * onOptionsItemSelected matches them by number.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%x - onCreateOptionsMenu()", this.getClass().getSimpleName(), hashCode());
        if (activityInWrongOrientation()) {
            return false;
        }

        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_article, menu);
        _menu = menu;
        _hudController.setActionBarMenu(menu);

        if (MainApplication.isPerformance()) {
            menu.add(1, 1, 0, "Enable Performance Log");
            menu.add(1, 2, 1, "Disable Performance Log");
            menu.add(1, 3, 2, "Write Performance Log");
            menu.add(1, 4, 3, "Delete Performance Log");
            menu.add(1, 5, 4, "Write Network Log");
            menu.add(1, 6, 5, "Write Code Coverage Data");
        }

        return true;
    }

    /**
     * Method called when the user selects a menu item from the Action Bar
     *
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handlers are tried in order: the fragment, then the drawer toggle, then this activity's
        // own ids. Anything left over goes to the superclass, and every branch handled here
        // returns true.
        if (_fragment != null && _fragment.onOptionsItemSelected(item)) {
            // Don't need to do anything further
        }
        else if (_drawerToggle.onOptionsItemSelected(item)) {
            // Don't need to do anything further
        }
        else {
            int menuItemId = item.getItemId();

            // Up records an UP referral. With an empty back stack, it navigates to the first
            // viewable element of the drawer collection's leading chunk, skipping shell
            // collections and empty chunks. Otherwise it acts as a back press.
            if (menuItemId == android.R.id.home) {
                // Handle clicks from the 'Up' button of the Action Bar and the 'back' button in order to navigate up in the Collection hierarchy
                CollectionContext context = _fragment.getCollectionContext();
                if (context != null) {
                    _referralMetrics.setMetrics(context.getCollectionElementInFocus(), ReferralMetrics.GestureType.UP);
                }

                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    // Navigate to the TLC due to there being nothing in the backstack.
                    if (context != null) {
                        // The null test above is on the fragment's context, while the drawer
                        // collection is read from the activity's own _collectionContext.
                        Collection collection = this._collectionContext.getDrawerCollection();
                        if (!collection.isShell()) {
                            ISignalingPagedChunk elements = collection.getLeadingChunk();
                            if (elements != null) {
                                // The viewable elements are copied into a list before the first
                                // one is read.
                                ArrayList<CollectionElement> viewableElements = new ArrayList<CollectionElement>(elements.getViewableElements());

                                if (!viewableElements.isEmpty()) {
                                    navigateToTlcElement(viewableElements.get(0));
                                }
                            }
                        }
                    }
                } else {
                    // Perform a normal back press
                    onBackPressed();
                }
            }
            else if (menuItemId == R.id.social_share_button) {
                this.actionSocialShare();
            }
            else if (menuItemId == R.id.refresh_button) {
                this.refreshCollection();
            }
            else if (menuItemId == 1) {
                // Ids 1 to 6 match the performance items added in onCreateOptionsMenu, in the same
                // order.
                PerformanceLogger.isPerformanceLogEnabled = true;
            }
            else if (menuItemId == 2) {
                PerformanceLogger.isPerformanceLogEnabled = false;
            }
            else if (menuItemId == 3) {
                PerformanceLogger.writePerformanceMetricToFile();
            }
            else if (menuItemId == 4) {
                PerformanceLogger.deletePerformanceMetricFile();
            }
            else if (menuItemId == 5) {
                PerformanceLogger.writeNetworkLog();
            }
            else if (menuItemId == 6) {
                GenerateCoverageReport.write();
            }
            else {
                return super.onOptionsItemSelected(item);
            }
        }

        return true;
    }

    /**
     * Does nothing without an element in focus or a publication. Only an Article in a publication
     * with sharing enabled opens the share intent. That intent carries this instance's receiver
     * id, so the chosen target is reported back to _socialShareReceiver.
     */
    public void actionSocialShare() {
        CollectionElement collectionElement = this.getCollectionElementInFocus();
        UnversionedReference<Publication> publicationRef = this._collectionContext != null
                ? this._collectionContext.getPublication() : null;

        if (collectionElement == null || publicationRef == null) {
            return;
        }

        Publication publication = publicationRef.getCurrent();
        ContentElement contentElement = collectionElement.getContentElement();

        if (publication != null
                && publication.isSocialSharingEnabled()
                && contentElement instanceof Article) {

            startActivity(this._socialShareService.getShareIntent(this.getApplicationContext(),
                    collectionElement, this._socialShareReceiverId));
        } else {
            DpsLog.d(DpsLogCategory.ACTIVITY, "Social sharing only available for articles");
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        DpsLog.v(DpsLogCategory.ACTIVITY, "%s@%x - onQueryTextChange(): %s", this.getClass().getSimpleName(), hashCode(), newText);

        // Reset the last submitted search query when typing in new text.
        if (newText == null || !newText.equals(_lastSubmittedSearchQuery)) {
            // Example: after submitting "tax", typing "taxes" clears the stored query, so
            // submitting "tax" again runs a new search instead of being ignored.
            _lastSubmittedSearchQuery = null;
        }

        // Returning false leaves the default handling of text changes to the SearchView.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        DpsLog.v(DpsLogCategory.ACTIVITY, "%s@%x - onQueryTextSubmit(): %s", this.getClass().getSimpleName(), hashCode(), query);

        // Returning false lets the SearchView handle the submission
        return false;
    }

    /**
     * Any intent may carry a navTo target, which is stored first. After that exactly one branch
     * runs: a search when search is enabled, a preflight project switch, a push notification, or a
     * sideloaded LoadAt.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%x - onNewIntent()", this.getClass().getSimpleName(), hashCode());

        String navTo = _collectionViewUtils.getNavToFromIntent(intent);
        if (navTo != null) {
            DpsLog.d(DpsLogCategory.ACTIVITY, "onNewIntent() navTo: %s", navTo);
            _navToUri = Uri.parse(navTo);
        }

        // Searches are delivered to this Activity here
        if (Intent.ACTION_SEARCH.equals(intent.getAction())
                && MainApplication.getPublication().getCurrent().isSearchEnabled()) {

            // A search is dropped when there is no context, no query, or the query repeats the
            // last submitted one. Otherwise it is recorded and tracked, and navigation proceeds
            // without flushing the back stack.
            String query = intent.getStringExtra(SearchManager.QUERY);
            DpsLog.d(DpsLogCategory.ACTIVITY, "onNewIntent() %s: %s", Intent.ACTION_SEARCH, query);

            if (_collectionContext == null) {
                DpsLog.e(DpsLogCategory.ACTIVITY, "CollectionContext was null when handling a search.");
            } else if (query == null) {
                DpsLog.e(DpsLogCategory.ACTIVITY, "Search query was null");
            } else if (query.equals(_lastSubmittedSearchQuery)) {
                DpsLog.d(DpsLogCategory.ACTIVITY, "Search query did not change from the previous submission. Ignoring search.");
            } else {
                _lastSubmittedSearchQuery = query;
                // The next collection view event is suppressed before the search is tracked and
                // its results load.
                _collectionEvents.ignoreNextView();
                _searchEvents.setSearchTerm(query);
                _searchEvents.trackSearchExecution(_collectionContext.getCollectionElement());

                LoadAt loadAt = _collectionViewUtils.getLoadAtFromIntent(intent);
                CollectionActivity.this.navigateTo(loadAt, null, false);
            }
        } else if (MainApplication.isPreflight() && intent.hasExtra("PreflightPublication")) {
            // The current project is the name of the context's publication. It stays null when the
            // target, context, reference or publication is missing.
            final String targetProjectId = intent.getExtras().getString("PreflightPublication");
            String currentProjectId = null;

            if (targetProjectId != null && this._collectionContext != null) {
                UnversionedReference<Publication> publicationRef = this._collectionContext.getPublication();

                if (publicationRef != null) {
                    Publication publication = publicationRef.getCurrent();

                    if (publication != null) {
                        currentProjectId = publication.getName();
                    }
                }
            }

            // Objects.equals treats two nulls as equal. Example: current A with target B recreates
            // the activity, target A does nothing, and a null current with target B recreates.
            if (!Objects.equals(currentProjectId, targetProjectId)) {
                this.resetAndRecreateActivity();
            }
        } else if(intent.hasExtra(DpsGcmListenerService.INTENT_SOURCE) &&
                intent.getStringExtra(DpsGcmListenerService.INTENT_SOURCE).equals(DpsGcmListenerService.PUSH)) {
            // Intent from a push notification: keep it as the current intent
            setIntent(intent);
        } else {
            // Navigate to the article from this Sideloaded intent using the LoadAt object
            LoadAt loadAt = _collectionViewUtils.getLoadAtFromIntent(intent);
            // Only LoadAt values of the sideloading type navigate; other intents reaching this
            // branch are ignored.
            if(loadAt != null && loadAt.getType() == LoadAt.Type.LOAD_VIA_SIDELOADING){
                CollectionActivity.this.navigateTo(loadAt, null, false);
            }
        }
    }

    /**
     * Recreation takes priority. If shouldRecreate holds and the orientation or multi-window size
     * still differs, the activity recreates, immediately when resumed or after 1 ms otherwise, and
     * the toggle is not updated. If the mismatch has gone, for example after rotating back, the
     * flag is cleared and handling continues normally.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (shouldRecreate()) {
            if (activityInWrongOrientation() || isActivityDimensionChangedInMultiWindow()) {
                if (isActivityResumed()) {
                    DpsLog.d(DpsLogCategory.ACTIVITY, "[%x] Activity has resumed. Recreating activity immediately.", hashCode());
                    recreateActivity(0);
                } else {
                    DpsLog.w(DpsLogCategory.ACTIVITY, "[%x] Activity has not resumed. Recreating activity with a delay.", hashCode());
                    recreateActivity(1);
                }
                return;
            } else {
                _shouldRecreate = false;
            }
        }

        if (_drawerToggle != null) {
            _drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Handler for onAccountListRefreshed signal
     */
    private Signal.Handler<List<MasterAccount>> _accountListRefreshedHandler = new Signal.Handler<List<MasterAccount>>() {
        // Every refresh of the preflight account list repeats the access check, so a revoked
        // permission is noticed while the screen stays open.
        @Override
        public void onDispatch(List<MasterAccount> data) {
            checkAndRevokePreflightAccess();
        }
    };

    /**
     * The result is sticky and is recomputed only while false. A recreate is needed only when the
     * activity is not stopped, the screen is interactive, and the orientation or multi-window size
     * differs from creation. isInteractive exists from API 20, and earlier versions use
     * isScreenOn. Example: rotating while stopped gives false, and the check repeats in onStart.
     */
    public boolean shouldRecreate() {
        if (!_shouldRecreate) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            boolean isInteractive;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
                isInteractive = powerManager.isInteractive();
            } else {
                isInteractive = powerManager.isScreenOn();
            }
            _shouldRecreate = !isActivityStopped() && isInteractive && (activityInWrongOrientation()
                    || isActivityDimensionChangedInMultiWindow());
        }
        DpsLog.v(DpsLogCategory.ACTIVITY, "%s@%x - shouldRecreate=%s", this.getClass().getSimpleName(), hashCode(), _shouldRecreate);

        return _shouldRecreate;
    }

    private boolean isActivityDimensionChangedInMultiWindow() {
        // Size changes count only in multi-window mode on Android N and later. Width and height
        // are compared with the size recorded in onCreate, which must already be set.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N && isInMultiWindowMode()) {
            Dimension currentDimension = _deviceUtils.getUsableScreenDimensions(this);
            DpsLog.v(DpsLogCategory.ACTIVITY, "Dimension changed:%s", !_activityDimension.equals(currentDimension));
            return !(_activityDimension.width == currentDimension.width && _activityDimension.height == currentDimension.height);
        }
        DpsLog.v(DpsLogCategory.ACTIVITY, "Dimension changed:false");
        return false;
    }

    private boolean activityInWrongOrientation() {
        return activityInWrongOrientationFromApp() || activityInWrongOrientationFromDevice();
    }

    private boolean activityInWrongOrientationFromApp() {
        if (this._activityInWrongOrientation == null) {
            // The DeviceUtils.setOrientation result is cached as the app-side answer for this
            // instance. In multi-window mode on N and later, a true result is replaced by false,
            // so split-screen never counts as an app-side mismatch.
            this._activityInWrongOrientation = _deviceUtils.setOrientation(this);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N
                    && _activityInWrongOrientation) {

                this._activityInWrongOrientation = !isInMultiWindowMode();
            }
        }

        DpsLog.v(DpsLogCategory.ACTIVITY, "Wrong orientation from app:%s", this._activityInWrongOrientation);
        return this._activityInWrongOrientation;
    }

    private boolean activityInWrongOrientationFromDevice() {
        boolean wrongOrientation = false;
        // The device check applies only to user-rotatable activities or to multi-window mode. It
        // compares the current orientation with the one recorded in onCreate.
        if (isDualOrientation()
                || (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N
                && isInMultiWindowMode())) {
            if (this._activityOrientation != _deviceUtils.getCurrentOrientation()) {
                wrongOrientation = true;
            }
        }
        DpsLog.v(DpsLogCategory.ACTIVITY, "Wrong orientation from device:%s", wrongOrientation);
        return wrongOrientation;
    }

    /**
     * SCREEN_ORIENTATION_USER means the orientation follows the device and the user's rotation
     * setting.
     */
    private boolean isDualOrientation() {
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER;
    }

    /**
     * Recreates the Activity after the specified delay, or immediately when the delay is 0.
     *
     * @param delayMillis The delay to wait before calling {@link #recreate()}
     */
    private void recreateActivity(long delayMillis) {
        // Layout of the drawer view is suppressed first. A delay of 0 calls recreate directly, and
        // any other value posts the call to the UI thread. In both cases the recreate override
        // proceeds only when _shouldRecreate is true and it has not already run.
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%x - recreateActivity()", this.getClass().getSimpleName(), hashCode());
        if (_drawerView != null) {
            _drawerView.setSuppressLayout(true);
        }

        if (delayMillis == 0) {
            recreate();
        } else {
            _threadUtils.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recreate();
                }
            }, delayMillis, false);
        }
    }

    private void resetAndRecreateActivity() {
        // Remove all fragments, then recreate the Activity
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%x - resetAndRecreateActivity()", this.getClass().getSimpleName(), hashCode());

        // Posted to the UI thread after 1 ms. All non-null fragments are removed in one
        // transaction, _fragment is dropped, and _shouldRecreate is set so the recreate override
        // lets the restart through.
        _threadUtils.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentManager fragmentManager = getSupportFragmentManager();
                List<Fragment> fragments = fragmentManager.getFragments();

                // A null fragment list and null entries inside it are both skipped.
                if (fragments != null) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    for (Fragment fragment : fragments) {
                        if (fragment != null) {
                            fragmentTransaction.remove(fragment);
                        }
                    }

                    fragmentTransaction.commit();
                }

                _fragment = null;
                _shouldRecreate = true;
                recreate();
            }
        }, 1, false);
    }

    @Override
    public void recreate() {
        // Both conditions must hold. A recreate that has already started is not repeated, and a
        // call made while _shouldRecreate is false is ignored, whoever makes it.
        if (!_calledRecreate && _shouldRecreate) {
            _calledRecreate = true;
            DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%x - CALLING RECREATE", this.getClass().getSimpleName(), hashCode());
            super.recreate();
        }
    }

    /**
     * First shows the current fragment's transition view and closes the drawer. In preflight at
     * the back stack root, the saved project choices are cleared and the project list opens.
     * Otherwise the normal pop runs, the fragment now under fragment_tag becomes current, and its
     * context goes to setCollectionContext. Performance builds time the whole handler.
     */
    @Override
    public void onBackPressed() {
        if (MainApplication.isPerformance()) {
            PerformanceLogger.startTimeStamp("backButton", "back button pressed");
        }

        if (_fragment != null && _fragment.getTransitionView() != null) {
            _fragment.getTransitionView().setVisibility(View.VISIBLE);
        }
        if (_drawerLayout != null) {
            _drawerLayout.closeDrawers();
        }

        if (MainApplication.isPreflight()
                && !isPreviewFromPhoneGapServer()
                && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            this._preferencesService.setString("PreflightOrientation", null);
            this._preferencesService.setString("PreflightPublication", null);

            PreflightNavigator.goToDrawerActivity(this);
        } else {
            super.onBackPressed();

            DpsLog.v(DpsLogCategory.ACTIVITY, "CollectionActivity(%x) has _fragment %x", hashCode(),
                    (_fragment != null) ? _fragment.hashCode() : 0);
            // navigateTo adds every fragment under fragment_tag, so after a pop the tag resolves
            // to the fragment now on top.
            _fragment = (CollectionFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag");
            DpsLog.v(DpsLogCategory.ACTIVITY, "CollectionActivity(%x) update _fragment to %x", hashCode(),
                    (_fragment != null) ? _fragment.hashCode() : 0);

            if (_fragment != null && _fragment.getCollectionContext() != null) {
                setCollectionContext(_fragment.getCollectionContext());
            }
        }

        if (MainApplication.isPerformance()) {
            PerformanceLogger.endTimeStamp("backButton", "back button pressed");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, a BACK referral is recorded and the navigation controller gets the
        // first chance to consume the press. If it does, returning true skips the default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CollectionContext context = _fragment != null ? _fragment.getCollectionContext() : null;
            if (context != null) {
                _referralMetrics.setMetrics(context.getCollectionElementInFocus(), ReferralMetrics.GestureType.BACK);

                if (context.getNavigationController() != null
                        && context.getNavigationController().handleBackNavigation()) {
                    // Return now to avoid doing finish(), onKeyLongPress(),
                    // onBackPressed(), or onKeyUp() for back
                    return true;
                }
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /*
    ***********************************************************************************************
    * Accessibility
    ***********************************************************************************************
    */

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Only the first launch lets the superclass populate the event, and it clears the flag.
        // Later calls report true without adding this window's content.
        boolean dispatchPopulateA11yEvent;
        if (MainApplication.getIsFirstActivityLaunch()) {
            MainApplication.setIsFirstActivityLaunch(false);
            dispatchPopulateA11yEvent = super.dispatchPopulateAccessibilityEvent(event);
        }
        else {
            dispatchPopulateA11yEvent = true;
        }
        return dispatchPopulateA11yEvent;
    }

    /*
    ***********************************************************************************************
    * Private instance
    ***********************************************************************************************
     */

    private void refreshCollection() {
        // The element the HUD shows the refresh item for: on a browse page its collection.
        final CollectionElement element = _hudController.getFocusElement();
        // Only a collection can be refreshed. The update check runs on the background executor and
        // skips shell collections, which are checked at run time.
        if (element != null && element.getContentElement() instanceof Collection) {
            this._executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!element.getContentElement().isShell()) {
                        element.getUnversionedReference().checkForUpdate();
                    }
                }
            });
        }
    }

    /**
     * Requires a non-null _fragment. Returns null when its context is missing, and otherwise the
     * focus element of the context's scroll position.
     */
    private CollectionElement getCollectionElementInFocus() {
        return _fragment.getCollectionContext() != null ? _fragment.getCollectionContext().getScrollPositionManager()
                .getScrollPosition().getFocusElement() : null;
    }
    /*
    ***********************************************************************************************
    * Getter/Setter
    ***********************************************************************************************
     */

    public HudViewController getHudViewController() {
        return _hudController;
    }

    /**
     * Requires a non-null context. It stores the context and gives it to the drawer view along
     * with any pending drawer state, which is used once. It then updates the drawer indicator for
     * the context's element and, if the activity is not stopped, hands off the pending target and
     * clears it.
     */
    public void setCollectionContext(CollectionContext context) {
        this._collectionContext = context;
        DpsLog.v(DpsLogCategory.ACTIVITY, "CollectionActivity@%x setCollectionContext", hashCode());

        if (_drawerView != null) {
            _drawerView.setCollectionContext(context);

            if (this._drawerSavedState != null) {
                _drawerView.setDrawerState(this._drawerSavedState);
                this._drawerSavedState = null;
            }
        }

        updateDrawerToggle(context.getCollectionElement());

        if (_navToUri != null && !isActivityStopped()) {
            _collectionContext.getNavigationController().handleNavToUri(_navToUri);
            _navToUri = null;
        }
    }

    /**
     * Routes the URI immediately when the activity is started and a context exists; otherwise the
     * URI is kept for onResume or setCollectionContext. When stopped, a dps.action.finish intent
     * in a new task brings the task forward, and an instance created by it that is not the task
     * root finishes in onCreate. Any open paywall dialog is dismissed in every case.
     */
    public void navigateTo(Uri uri) {
        DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "CollectionActivity.navigateTo: %s", uri);

        if (!isActivityStopped() && _collectionContext != null) {
            _collectionContext.getNavigationController().handleNavToUri(uri);
        } else {
            // Save the Uri so that it is handled by the NavigationController in onResume
            // or once the CollectionContext is set.
            _navToUri = uri;
        }

        if (isActivityStopped()) {
            // Bring the Activity back to the foreground
            Intent intent = new Intent(MainApplication.getAppContext(), CollectionActivity.class);
            intent.setAction("dps.action.finish");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainApplication.getAppContext().startActivity(intent);
        }

        // Dismiss the paywall if a different URI was opened
        PaywallDialogFragment.dismissDialog(this);
    }

    public void navigateTo(final LoadAt loadAt, final View sharedElement) {
        navigateTo(loadAt, sharedElement, false);
    }

    /**
     * There are three paths. With flushBackStack, a fresh activity starts in a cleared task, with
     * the LoadAt as an extra and no animation. If the current fragment has not resumed yet, the
     * call waits once for its resumed signal and then retries on the UI thread. Otherwise a new
     * CollectionFragment replaces the current one in the container, and the old one stays on the
     * back stack.
     */
    @SuppressLint("NewApi")
    public void navigateTo(final LoadAt loadAt, final View sharedElement, boolean flushBackStack) {
        DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "CollectionActivity.navigateTo: loadAt=%s, flushBackStack=%b", loadAt, flushBackStack);

        if (flushBackStack) {
            Intent intent = new Intent(CollectionActivity.this, CollectionActivity.class);
            intent.putExtra("load_at", loadAt);
            // Create new task and clear task stack when navigating, to flush backstack so
            // orientation changes display the correct content.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);

            startActivity(intent);
            overridePendingTransition(0, 0);
        } else if (_fragment != null && !_fragment.isResumed()) {
            //Attempting to add another fragment before the current one has resumed would result in an Exception.
            //Wait for the CollectionFragment to resume, then call navigateTo again to add another fragment.
            _fragment.getResumedSignal().addOnce(new Signal.Handler<Void>() {
                @Override
                public void onDispatch(Void data) {
                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            navigateTo(loadAt, sharedElement, flushBackStack);
                        }
                    });
                }
            });
        } else {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();

            TransitionInflater inflater = TransitionInflater.from(this);
            Transition trans = null;

            // Transitions are set up only from Lollipop on and only when a fragment is being
            // replaced. With no current fragment, trans stays null.
            if (_fragment != null && inflater != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Fade the old fragment out once the move transition has finished
                trans = inflater.inflateTransition(android.R.transition.move);
                Fade exitTrans = new Fade();
                // Example: if the move transition lasts 300 ms, the exit fade starts 300 ms in.
                exitTrans.setStartDelay(trans.getDuration());
                _fragment.setExitTransition(exitTrans);

                // When the old fragment returns through a back press, it fades in.
                Fade reenterTrans = new Fade();
                _fragment.setReenterTransition(reenterTrans);
            }
            DpsLog.v(DpsLogCategory.ACTIVITY, "CollectionActivity(%x) addToBackStack _fragment %x", hashCode(),
                    (_fragment != null) ? _fragment.hashCode() : 0);
            // _fragment refers to the new fragment before the transaction is committed, and the
            // old fragment is reachable only through the back stack.
            _fragment = new CollectionFragment();

            if (inflater != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // A shared element must be an ImageCardView, as the unconditional cast further
                // down requires. Its transition view is shown now and hidden again when the return
                // transition ends.
                if (sharedElement != null ) {
                    if (sharedElement instanceof ImageCardView){
                        ((ImageCardView)sharedElement).showTransitionView();
                    }
                    // The same move transition drives the shared element's entry. It is null when
                    // there was no previous fragment.
                    _fragment.setSharedElementEnterTransition(trans);
                    Transition returnTrans = inflater.inflateTransition(android.R.transition.move);
                    _fragment.setSharedElementReturnTransition(returnTrans);
                    returnTrans.addListener(new SimpleTransitionListener() {
                        @Override
                        public void onTransitionEnd(Transition transition) {
                            _threadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((ImageCardView) sharedElement).hideTransitionView();
                                }
                            });
                        }
                    });
                }
                if (trans != null){
                    // When the move ends, the transition view of whichever fragment _fragment
                    // refers to at that moment is hidden on the UI thread.
                    trans.addListener(new SimpleTransitionListener() {
                        @Override
                        public void onTransitionEnd(Transition transition) {
                            _threadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    _fragment.hideTransitionView();
                                }
                            });
                        }
                    });
                }
            }

            DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "Navigating to LoadAt: %s", loadAt);
            // The LoadAt reaches the new fragment as a serializable argument under load_at, the
            // same key the flush intent uses.
            if (loadAt != null) {
                Bundle arguments = new Bundle();
                arguments.putSerializable("load_at", loadAt);
                _fragment.setArguments(arguments);
            }

            if (sharedElement != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The new fragment takes the card's transition name, and the same view and name
                // are registered as the transaction's shared element.
                View transitionView = ((ImageCardView) sharedElement).getTransitionView();
                _fragment.setTransitionName(transitionView.getTransitionName());
                transaction.addSharedElement(transitionView, transitionView.getTransitionName());
            }

            // Adding the transaction to the back stack is what lets onBackPressed restore the
            // previous fragment by its tag.
            transaction.addToBackStack(null);
            transaction.replace(R.id.collection_container, _fragment, "fragment_tag");
            DpsLog.v(DpsLogCategory.ACTIVITY, "CollectionActivity(%x) switch to _fragment %x", hashCode(), _fragment.hashCode());
            // commit schedules the change, so it is applied after this method returns rather than
            // during it.
            transaction.commit();
        }
    }

    /**
     * Navigates to a TLC CollectionElement.
     *
     * If the current collection is the drawer collection, it just navigates to the element in the
     * current fragment. Otherwise, it clears the fragment stack and navigates away to the new
     * collection. This is like resetting an app state.
     *
     * @param element Target CollectionElement
     */
    private void navigateToTlcElement(CollectionElement element) {
        // Requires a non-null _fragment. When the current collection equals the drawer collection,
        // navigation animates only if the top-level content has horizontal navigation enabled, and
        // the controller's back stack is cleared afterwards. Otherwise the choice is saved as the
        // top-level scroll position, and the activity restarts from the top-level content with a
        // flushed back stack.
        CollectionContext collectionContext = _fragment.getCollectionContext();
        if (collectionContext != null && collectionContext.getCollection().equals(
                collectionContext.getDrawerCollection())) {

            // The current Collection is the drawer Collection
            NavigationController navController = collectionContext.getNavigationController();
            // The top-level content element is cast to Collection to read its horizontal
            // navigation setting.
            boolean animate = ((Collection)(MainApplication.getPublication().getCurrent().
                    getTopLevelContent().getContentElement())).isHorizontalNavigationEnabled();

            navController.navTo(element, animate);

            // Clear the backstack so that "up" takes the user back to the top-level collection.
            navController.clearBackStack();
        } else {
            // Set the scroll position of the top-level content to the target element, persist it,
            // and reload the Activity from the top-level content.
            CollectionElement topLevelElement = MainApplication.getPublication().getCurrent().getTopLevelContent();
            // The target is stored as the top-level scroll position under its content element's
            // name and then persisted in the background.
            topLevelElement.setScrollPosition(new CollectionScrollPosition(
                            element.getContentElement().getName()),
                    new NavigationController.ScrollDescriptor(this, false), false);
            topLevelElement.backgroundPersist();

            // The LoadAt carries the top-level id and the current context, which may be null.
            LoadAt loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT, topLevelElement.getId(), collectionContext);
            this.navigateTo(loadAt, null, true);
        }
    }

    public void navigateToParent() {
        // Posts a runnable that remembers the current collection element and pops back until that
        // element changes.
        _threadUtils.postOnUiThread(new NavToParentRunnable(_fragment.getCollectionContext().getCollectionElement()), 0, false);
    }

    /**
     * Each run pops one back stack entry and, if the collection element is still the same object,
     * posts itself again. It stops when the element changes or the back stack is empty. Example:
     * with two fragments of the same element above their parent, two runs are needed, and the
     * second one lands on the parent and stops.
     */
    private class NavToParentRunnable implements Runnable {
        private final CollectionElement _currentCollectionElement;

        NavToParentRunnable(CollectionElement collectionElement) {
            this._currentCollectionElement = collectionElement;
        }

        @Override
        public void run() {
            if (getSupportFragmentManager().getBackStackEntryCount() != 0) {

                onBackPressed();
                // Repeat while the back press did not change the collection element
                if (_fragment.getCollectionContext().getCollectionElement() == _currentCollectionElement) {
                    _threadUtils.postOnUiThread(new NavToParentRunnable(_currentCollectionElement), 0, false);
                }
            }
        }
    }

    /**
     * Does nothing unless HUD visibility is DEFAULT, so the user cannot toggle a HUD whose
     * visibility the chrome fixes.
     */
    public void toggleHud() {
        if(_chromeCustomization.getHudVisibility() != ChromeCustomization.HudVisibility.DEFAULT) {
            DpsLog.d(DpsLogCategory.CHROME_CUSTOMIZATION, "User can only toggle HUD when HudVisibility is DEFAULT. Currently %s", _chromeCustomization.getHudVisibility());
            return;
        }

        if (_hudController != null) {
            _hudController.toggle();
        }
    }

    public CollectionFragment getFocusCollectionFragment() {
        return _fragment;
    }

    public boolean isSupportActionModeActive() {
        return this._isSupportActionModeActive;
    }

    /**
     * When a support action mode starts (e.g., text highlighting strip), we need to detect in which page is it fired.
     * The page's scroll position is watched, and the action mode is finished once the focus changes.
     *
     * @param mode The mode that was started
     */
    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
        // Before Lollipop, the scroll position signal is watched and the mode is stored. On every
        // version the HUD is locked visible. onSupportActionModeFinished undoes both.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && _fragment != null) {
            CollectionContext context = _fragment.getCollectionContext();

            if (context != null) {
                context.getScrollPositionManager().getPositionChangedSignal().add(_collectionScrollPositionChangeHandler);
            }
            _actionMode = mode;
            _isSupportActionModeActive = true;
        }

        // Lock the Hud to be visible while ActionMode is started
        _hudController.lockShown();
        super.onSupportActionModeStarted(mode);
    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
        // Mirrors the start handler: before Lollipop it removes the scroll listener, and it
        // releases the HUD lock taken at start.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && _fragment != null) {
            CollectionContext context = _fragment.getCollectionContext();

            if (context != null) {
                context.getScrollPositionManager().getPositionChangedSignal().remove(_collectionScrollPositionChangeHandler);
            }
            _isSupportActionModeActive = false;
        }

        // Unlock the Hud if no other locks are in effect
        _hudController.unlock();
        super.onSupportActionModeFinished(mode);
    }

    private final Signal.Handler<PropertyChange<CollectionScrollPositionManager>> _collectionScrollPositionChangeHandler
            = new Signal.Handler<PropertyChange<CollectionScrollPositionManager>>() {
        @Override
        public void onDispatch(PropertyChange<CollectionScrollPositionManager> change) {
            // Only the scrollPosition property matters, and both its old and new values are cast
            // to CollectionScrollPosition. Example: a focus index going from 3 to 4 finishes the
            // mode, while 3 to 3 does not.
            if ("scrollPosition".equals(change.getPropertyName())) {
                int indexNewScroll = ((CollectionScrollPosition) change.getNewValue()).getFocusIndex();
                int indexOldScroll = ((CollectionScrollPosition) change.getOldValue()).getFocusIndex();

                // The signal may be dispatched even though the focus index hasn't changed.
                if (indexNewScroll != indexOldScroll && _actionMode != null) {
                    // Finish the action mode once the focus has moved to another page.
                    _actionMode.finish();
                }
            }
        }
    };
}
