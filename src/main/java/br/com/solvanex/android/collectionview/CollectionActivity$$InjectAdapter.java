/*
 * Supplies CollectionActivity instances to Dagger's runtime graph and fills their injected fields.
 * The linker first calls attach, which resolves one Binding per dependency by its fully qualified
 * type key, plus a members binding for the DpsActivity superclass. getDependencies then reports
 * all of them as members-injection dependencies. After linking, get builds an instance with the
 * no-argument constructor, and injectMembers copies each binding's value into the matching
 * activity field before the superclass binding injects its own fields. attach has to run before
 * get or injectMembers, because the binding fields stay null until then.
 */
package br.com.solvanex.android.collectionview;

import br.com.solvanex.android.analytics.AnalyticsTracker;
import br.com.solvanex.android.analytics.CollectionEvents;
import br.com.solvanex.android.analytics.SearchEvents;
import br.com.solvanex.android.analytics.metrics.ReferralMetrics;
import br.com.solvanex.android.auth.AuthenticationModel;
import br.com.solvanex.android.chrome.ChromeCustomization;
import br.com.solvanex.android.collectionview.controller.CollectionViewUtils;
import br.com.solvanex.android.collectionview.controller.ViewControllerFactory;
import br.com.solvanex.android.collectionview.gesture.DpsGestureDetector;
import br.com.solvanex.android.collectionview.gesture.DpsGestureListener;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.content.RendererFactory;
import br.com.solvanex.android.image.BitmapFactory;
import br.com.solvanex.android.preflightview.PreflightModel;
import br.com.solvanex.android.push.PushService;
import br.com.solvanex.android.socialshare.SocialShareService;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.DpsActivity;
import br.com.solvanex.android.utils.NetworkUtils;
import br.com.solvanex.android.utils.PreferencesService;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;
import br.com.solvanex.android.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that provides {@code CollectionActivity} and injects its fields.
 */
public final class CollectionActivity$$InjectAdapter extends Binding<CollectionActivity> implements MembersInjector<CollectionActivity>, Provider<CollectionActivity> {

    /**
     * There is one binding for each injected field of CollectionActivity, and each is null until
     * attach assigns it. injectMembers reads them one to one, so a new injected field in the
     * activity needs four things here: a field, a request in attach, an entry in getDependencies
     * and an assignment in injectMembers.
     */
    private Binding<AnalyticsTracker> _analyticsTracker;
    private Binding<AuthenticationModel> _authenticationModel;
    private Binding<BitmapFactory> _bitmapFactory;
    private Binding<ChromeCustomization> _chromeCustomization;
    private Binding<CollectionEvents> _collectionEvents;
    private Binding<CollectionViewUtils> _collectionViewUtils;
    private Binding<ViewControllerFactory> _controllerFactory;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<BackgroundExecutor> _executor;
    private Binding<DpsGestureDetector> _gestureDetector;
    private Binding<DpsGestureListener> _gestureListener;
    private Binding<NetworkUtils> _networkUtils;
    private Binding<PreferencesService> _preferencesService;
    private Binding<PreflightModel> _preflightModel;
    private Binding<PushService> _pushService;
    private Binding<ReferralMetrics> _referralMetrics;
    private Binding<RendererFactory> _rendererFactory;
    private Binding<SearchEvents> _searchEvents;
    private Binding<SettingsService> _settingsService;
    private Binding<SocialShareService> _socialShareService;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<ViewFactory> _viewFactory;
    /**
     * Members binding for the DpsActivity superclass. It is requested with the members/ key
     * prefix, so it injects the fields of an existing object instead of providing a new one.
     */
    private Binding<DpsActivity> supertype;

    public CollectionActivity$$InjectAdapter() {
        // The arguments are the provide key (the plain class name), the members key (the same name
        // with the members/ prefix), false so the binding is not a singleton and each get creates
        // a new activity, and the class that requires the binding.
        super("br.com.solvanex.android.collectionview.CollectionActivity", "members/br.com.solvanex.android.collectionview.CollectionActivity", false, CollectionActivity.class);
    }

    /**
     * The linker calls this before any get or injectMembers, and every binding field here is null
     * until it runs.
     */
    @Override
    public void attach(Linker linker) {
        // Each request uses the dependency's fully qualified class name as its key and
        // CollectionActivity as the requiring class, so a missing binding is reported against the
        // activity. The unchecked cast is needed because requestBinding returns a Binding of
        // unknown type.
        _socialShareService = (Binding<SocialShareService>) linker.requestBinding("br.com.solvanex.android.socialshare.SocialShareService", CollectionActivity.class, getClass().getClassLoader());
        _controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding("br.com.solvanex.android.collectionview.controller.ViewControllerFactory", CollectionActivity.class, getClass().getClassLoader());
        _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("br.com.solvanex.android.content.RendererFactory", CollectionActivity.class, getClass().getClassLoader());
        _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("br.com.solvanex.android.image.BitmapFactory", CollectionActivity.class, getClass().getClassLoader());
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.BackgroundExecutor", CollectionActivity.class, getClass().getClassLoader());
        _gestureDetector = (Binding<DpsGestureDetector>) linker.requestBinding("br.com.solvanex.android.collectionview.gesture.DpsGestureDetector", CollectionActivity.class, getClass().getClassLoader());
        _gestureListener = (Binding<DpsGestureListener>) linker.requestBinding("br.com.solvanex.android.collectionview.gesture.DpsGestureListener", CollectionActivity.class, getClass().getClassLoader());
        _viewFactory = (Binding<ViewFactory>) linker.requestBinding("br.com.solvanex.android.utils.factories.ViewFactory", CollectionActivity.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("br.com.solvanex.android.utils.DeviceUtils", CollectionActivity.class, getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>) linker.requestBinding("br.com.solvanex.android.configuration.SettingsService", CollectionActivity.class, getClass().getClassLoader());
        _preferencesService = (Binding<PreferencesService>) linker.requestBinding("br.com.solvanex.android.utils.PreferencesService", CollectionActivity.class, getClass().getClassLoader());
        _referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding("br.com.solvanex.android.analytics.metrics.ReferralMetrics", CollectionActivity.class, getClass().getClassLoader());
        _collectionViewUtils = (Binding<CollectionViewUtils>) linker.requestBinding("br.com.solvanex.android.collectionview.controller.CollectionViewUtils", CollectionActivity.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.ThreadUtils", CollectionActivity.class, getClass().getClassLoader());
        _authenticationModel = (Binding<AuthenticationModel>) linker.requestBinding("br.com.solvanex.android.auth.AuthenticationModel", CollectionActivity.class, getClass().getClassLoader());
        _preflightModel = (Binding<PreflightModel>) linker.requestBinding("br.com.solvanex.android.preflightview.PreflightModel", CollectionActivity.class, getClass().getClassLoader());
        _analyticsTracker = (Binding<AnalyticsTracker>) linker.requestBinding("br.com.solvanex.android.analytics.AnalyticsTracker", CollectionActivity.class, getClass().getClassLoader());
        _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("br.com.solvanex.android.utils.NetworkUtils", CollectionActivity.class, getClass().getClassLoader());
        _pushService = (Binding<PushService>) linker.requestBinding("br.com.solvanex.android.push.PushService", CollectionActivity.class, getClass().getClassLoader());
        _searchEvents = (Binding<SearchEvents>) linker.requestBinding("br.com.solvanex.android.analytics.SearchEvents", CollectionActivity.class, getClass().getClassLoader());
        _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("br.com.solvanex.android.analytics.CollectionEvents", CollectionActivity.class, getClass().getClassLoader());
        _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("br.com.solvanex.android.chrome.ChromeCustomization", CollectionActivity.class, getClass().getClassLoader());
        // The two extra arguments are the linker's mustHaveInjections and library flags. False
        // lets DpsActivity have no injected fields of its own, and true marks this as a library
        // binding that may go unused without an error.
        supertype = (Binding<DpsActivity>) linker.requestBinding("members/br.com.solvanex.android.utils.DpsActivity", CollectionActivity.class, getClass().getClassLoader(), false, true);
    }

    /**
     * getBindings stays empty because get uses the no-argument constructor and needs nothing
     * beyond what field injection needs.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_socialShareService);
        injectMembersBindings.add(_controllerFactory);
        injectMembersBindings.add(_rendererFactory);
        injectMembersBindings.add(_bitmapFactory);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_gestureDetector);
        injectMembersBindings.add(_gestureListener);
        injectMembersBindings.add(_viewFactory);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_preferencesService);
        injectMembersBindings.add(_referralMetrics);
        injectMembersBindings.add(_collectionViewUtils);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_authenticationModel);
        injectMembersBindings.add(_preflightModel);
        injectMembersBindings.add(_analyticsTracker);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_pushService);
        injectMembersBindings.add(_searchEvents);
        injectMembersBindings.add(_collectionEvents);
        injectMembersBindings.add(_chromeCustomization);
        // The superclass binding is listed too, so the linker resolves DpsActivity's own
        // dependencies before this binding is used.
        injectMembersBindings.add(supertype);
    }

    @Override
    public CollectionActivity get() {
        // Because the binding was registered as non-singleton, each call builds a fresh activity.
        // It then goes through injectMembers, so both entry points fill the fields the same way.
        CollectionActivity result = new CollectionActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(CollectionActivity object) {
        // Fields are assigned in the same order the bindings were requested in attach, each from
        // its own binding's get.
        object._socialShareService = _socialShareService.get();
        object._controllerFactory = _controllerFactory.get();
        object._rendererFactory = _rendererFactory.get();
        object._bitmapFactory = _bitmapFactory.get();
        object._executor = _executor.get();
        object._gestureDetector = _gestureDetector.get();
        object._gestureListener = _gestureListener.get();
        object._viewFactory = _viewFactory.get();
        object._deviceUtils = _deviceUtils.get();
        object._settingsService = _settingsService.get();
        object._preferencesService = _preferencesService.get();
        object._referralMetrics = _referralMetrics.get();
        object._collectionViewUtils = _collectionViewUtils.get();
        object._threadUtils = _threadUtils.get();
        object._authenticationModel = _authenticationModel.get();
        object._preflightModel = _preflightModel.get();
        object._analyticsTracker = _analyticsTracker.get();
        object._networkUtils = _networkUtils.get();
        object._pushService = _pushService.get();
        object._searchEvents = _searchEvents.get();
        object._collectionEvents = _collectionEvents.get();
        object._chromeCustomization = _chromeCustomization.get();
        // Superclass members are injected last, after every CollectionActivity field has been set.
        supertype.injectMembers(object);
    }

}
