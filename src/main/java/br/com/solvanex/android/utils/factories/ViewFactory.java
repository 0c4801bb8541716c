/*
 * Builds the app's views and its collection fragment, mostly by inflating XML layouts through the
 * caller's context and casting the root to the expected view class. Views that need services get
 * them from this factory's injected fields, either passed into the view's postConstruct or by
 * registering the view with chrome customization. Those fields are set only by members injection
 * after construction, so an instance made with plain new has them null. Inflating with a null root
 * returns a detached view whose root layout attributes are ignored, while parent plus false
 * borrows the parent's LayoutParams without attaching.
 */
package br.com.solvanex.android.utils.factories;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.solvanex.android.R;
import br.com.solvanex.android.analytics.CollectionEvents;
import br.com.solvanex.android.auth.AuthenticationModel;
import br.com.solvanex.android.browseview.view.BrowseView;
import br.com.solvanex.android.browseview.view.HtmlCardView;
import br.com.solvanex.android.browseview.view.ImageCardView;
import br.com.solvanex.android.browseview.view.UpdatePill;
import br.com.solvanex.android.chrome.ChromeCustomization;
import br.com.solvanex.android.chrome.ChromeStyleDescriptor;
import br.com.solvanex.android.chrome.ChromeViewType;
import br.com.solvanex.android.collectionview.CollectionFragment;
import br.com.solvanex.android.collectionview.paywall.PaywallView;
import br.com.solvanex.android.collectionview.pinning.PinManager;
import br.com.solvanex.android.collectionview.pinning.PinView;
import br.com.solvanex.android.collectionview.view.ArticleView;
import br.com.solvanex.android.collectionview.view.CollectionDrawerLayout;
import br.com.solvanex.android.collectionview.view.CollectionView;
import br.com.solvanex.android.collectionview.view.EntityView;
import br.com.solvanex.android.collectionview.view.SplashScreenView;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.content.ScrollView2D;
import br.com.solvanex.android.entitlement.EntitlementService;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.purchasing.PurchasingService;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ViewFactory {

    /**
     * Set by members injection after the constructor runs, never by the constructor itself.
     */
    @Inject
    AuthenticationModel _authModel;
    @Inject
    EntitlementService _entitlementService;
    @Inject
    ThreadUtils _threadUtils;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    SettingsService _settingsService;
    @Inject
    ChromeCustomization _chromeCustomization;
    @Inject
    PinManager _pinManager;
    @Inject
    CollectionEvents _collectionEvents;
    @Inject
    PurchasingService _purchasingService;
    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    public ViewFactory() {
    }

    /**
     * A null root returns the view unattached; a layout root that isn't a ScrollView2D makes the
     * cast throw ClassCastException.
     */
    public ScrollView2D createScrollView(Activity activity) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return (ScrollView2D) inflater.inflate(R.layout.view_scrollview2d, null);
    }

    /**
     * A non-null root with the two-argument inflate attaches the overlay into videoContainer, so
     * the returned view is not needed.
     */
    public void inflateVideoOverlayView(Context context, ViewGroup videoContainer) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.video_overlay, videoContainer);
    }

    /**
     * Like the overlay, the controls are added straight into videoControls.
     */
    public void inflateVideoControls(Context context, ViewGroup videoControls) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.video_controls, videoControls);
    }

    public ViewGroup createFullscreenVideoView(Activity activity) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return (ViewGroup) inflater
                .inflate(R.layout.activity_fullscreen_video, null);
    }

    public ArticleView createArticleView(Activity activity) {
        return new ArticleView(activity);
    }

    /**
     * The layout's root is returned as an EntityView, unattached because the root is null.
     */
    public EntityView createBrowseView(Activity activity) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return (EntityView) inflater.inflate(R.layout.view_browse_view_container, null);
    }

    /**
     * Inflated against the parent so its LayoutParams fit that parent, but not attached;
     * postConstruct runs before the view is returned, so callers get it ready to use.
     */
    public SplashScreenView createSplashScreenView(Activity activity, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        SplashScreenView view = (SplashScreenView) inflater.inflate(R.layout.view_splash_screen,
                parent, false);
        view.postConstruct();
        return view;
    }

    /**
     * Hands the collection, the content element and eight of the injected services to
     * postConstruct; if this instance was not injected, null services are passed.
     */
    public PaywallView createPaywallView(Activity activity, ViewGroup parent, Collection collection, ContentElement contentElement) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        PaywallView view = (PaywallView) inflater.inflate(R.layout.view_paywall,
                parent, false);
        view.postConstruct(collection, contentElement, _entitlementService, _authModel, _threadUtils, _executor, _settingsService, _purchasingService, _deviceUtils, _chromeCustomization);
        return view;
    }

    /**
     * Inflated against parent without attaching; the pill is registered with chrome customization
     * under the update-pill view type before the caller sees it.
     */
    public UpdatePill createUpdatePill(Activity activity, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        UpdatePill view = (UpdatePill) inflater.inflate(R.layout.view_update_pill,
                parent, false);
        _chromeCustomization.registerViews(ChromeViewType.UPDATE_PILL_STYLE, view);
        return view;
    }

    public PinView createPinView(Activity activity, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        PinView view = (PinView) inflater.inflate(R.layout.view_pin_button, parent, false);
        // The pin button takes the navigation bar's style descriptor, read once here at creation
        // time, rather than a style of its own.
        ChromeStyleDescriptor ccsd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE);
        view.postConstruct(_pinManager, _threadUtils, _collectionEvents, ccsd);
        return view;
    }

    /**
     * The inflater comes from the parent's context, so no Activity is needed; the card gets the
     * parent's LayoutParams but is left for the caller to attach.
     */
    public ImageCardView createImageCardView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return (ImageCardView) inflater.inflate(R.layout.image_card_view, parent,
                false);
    }

    /**
     * Constructed in code around the browse view instead of inflated.
     */
    public HtmlCardView createHtmlCardView(BrowseView browseView) {
        return new HtmlCardView(browseView);
    }

    public View createSpinningWheelCardView(ViewGroup parent) {
        // LayoutInflater.from gives the same system inflater the other methods fetch through
        // getSystemService.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.spinning_wheel, parent,
                false);
    }

    /**
     * Like the other null-root methods, the collection view comes back unattached with its root
     * layout attributes ignored.
     */
    public CollectionView createCollectionFragmentLayout(Activity activity) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return (CollectionView) inflater.inflate(R.layout.fragment_collection,
                null);
    }

    public CollectionDrawerLayout createCollectionDrawerLayout(Activity activity) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        CollectionDrawerLayout layout = (CollectionDrawerLayout) inflater.inflate(R.layout.activity_collection,
                null);
        // The drawer layout receives its activity right after inflation, before it is returned.
        layout.setActivity(activity);
        return layout;
    }


    /**
     * Reuses a fragment saved in the state bundle under fragmentName when there is one, otherwise
     * adds a new one. With savedInstanceState null, as on a first launch, a new fragment is always
     * added; with a bundle that holds no entry for fragmentName, getFragment returns null and a
     * new one is added too.
     */
    public CollectionFragment createCollectionFragment(FragmentActivity activity, Bundle savedInstanceState, String fragmentName) {
        CollectionFragment fragment;
        if (savedInstanceState == null) {
            fragment = addFragment(activity, fragmentName);
        } else {
            FragmentManager fm = activity.getSupportFragmentManager();
            // Finds a fragment only if one was stored under this key with putFragment; the cast
            // throws if that fragment is not a CollectionFragment.
            fragment = (CollectionFragment) fm.getFragment(savedInstanceState, fragmentName);
            if (fragment == null) {
                fragment = addFragment(activity, fragmentName);
            }
        }

        return fragment;
    }

    /**
     * Adds a new fragment into collection_container, tagged with fragmentName; commit only
     * schedules the transaction, so the fragment is returned before it is attached or has a view,
     * and committing after the activity has saved its state throws IllegalStateException.
     */
    private CollectionFragment addFragment(FragmentActivity activity, String fragmentName) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        CollectionFragment fragment = new CollectionFragment();
        ft.add(R.id.collection_container, fragment, fragmentName);
        ft.commit();
        return fragment;
    }
}
