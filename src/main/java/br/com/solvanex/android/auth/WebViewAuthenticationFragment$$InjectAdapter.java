/*
 * Supplies Dagger with the wiring for WebViewAuthenticationFragment: how to look up its eight
 * field dependencies, build a new instance, and fill an existing one. The linker calls attach
 * first, which resolves each dependency key to a Binding kept in a field. getDependencies then
 * reports those bindings so the graph can link and validate them. get and injectMembers read the
 * bindings afterwards, so either one run before attach would find the fields still null.
 */
package br.com.solvanex.android.auth;

import br.com.solvanex.android.analytics.AnalyticsTracker;
import br.com.solvanex.android.chrome.ChromeCustomization;
import br.com.solvanex.android.entitlement.EntitlementService;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.FontUtils;
import br.com.solvanex.android.utils.HttpUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Exposes binding/injection information for WebViewAuthenticationFragment to Dagger.
 */
public final class WebViewAuthenticationFragment$$InjectAdapter extends Binding<WebViewAuthenticationFragment>
        implements Provider<WebViewAuthenticationFragment>, MembersInjector<WebViewAuthenticationFragment>
{
    private Binding<EntitlementService> _entitlementService;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<AnalyticsTracker> _analyticsTracker;
    private Binding<WebViewUtils> _webViewUtils;
    private Binding<BackgroundExecutor> _executor;
    private Binding<HttpUtils> _httpUtils;
    private Binding<ChromeCustomization> _chromeCustomization;
    private Binding<FontUtils> _fontUtils;

    public WebViewAuthenticationFragment$$InjectAdapter()
    {
        // Registers both the provider key (the class name) and the members-injection key
        // ("members/" prefix); NOT_SINGLETON makes every get() build a new fragment.
        super("br.com.solvanex.android.auth.WebViewAuthenticationFragment", "members/br.com.solvanex.android.auth.WebViewAuthenticationFragment", NOT_SINGLETON, WebViewAuthenticationFragment.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker)
    {
        // requestBinding returns a wildcard Binding, so each result is cast through Binding<?> to
        // the typed field. The fragment class is passed as the requirer so that binding failures
        // name it, and this adapter's class loader is used to load the key's class.
        _entitlementService = (Binding<EntitlementService>) (Binding<?>) linker.<EntitlementService>requestBinding("br.com.solvanex.android.entitlement.EntitlementService", WebViewAuthenticationFragment.class, (getClass().getClassLoader()));
        _deviceUtils = (Binding<DeviceUtils>) (Binding<?>) linker.<DeviceUtils>requestBinding("br.com.solvanex.android.utils.DeviceUtils", WebViewAuthenticationFragment.class, (getClass().getClassLoader()));
        _analyticsTracker = (Binding<AnalyticsTracker>) (Binding<?>) linker.<AnalyticsTracker>requestBinding("br.com.solvanex.android.analytics.AnalyticsTracker", WebViewAuthenticationFragment.class, (getClass().getClassLoader()));
        _webViewUtils = (Binding<WebViewUtils>) (Binding<?>) linker.<WebViewUtils>requestBinding("br.com.solvanex.android.web.WebViewUtils", WebViewAuthenticationFragment.class, (getClass().getClassLoader()));
        _executor = (Binding<BackgroundExecutor>) (Binding<?>) linker.<BackgroundExecutor>requestBinding("br.com.solvanex.android.utils.concurrent.BackgroundExecutor", WebViewAuthenticationFragment.class, (getClass().getClassLoader()));
        _httpUtils = (Binding<HttpUtils>) (Binding<?>) linker.<HttpUtils>requestBinding("br.com.solvanex.android.utils.HttpUtils", WebViewAuthenticationFragment.class, (getClass().getClassLoader()));
        _chromeCustomization = (Binding<ChromeCustomization>) (Binding<?>) linker.<ChromeCustomization>requestBinding("br.com.solvanex.android.chrome.ChromeCustomization", WebViewAuthenticationFragment.class, (getClass().getClassLoader()));
        _fontUtils = (Binding<FontUtils>) (Binding<?>) linker.<FontUtils>requestBinding("br.com.solvanex.android.utils.FontUtils", WebViewAuthenticationFragment.class, (getClass().getClassLoader()));
    }
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // All eight go into the members-injection set and none into getBindings, because the
        // fragment is built with its no-argument constructor and takes no constructor parameters.
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_analyticsTracker);
        injectMembersBindings.add(_webViewUtils);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_httpUtils);
        injectMembersBindings.add(_chromeCustomization);
        injectMembersBindings.add(_fontUtils);
    }
    @Override
    public WebViewAuthenticationFragment get()
    {
        // Builds the fragment and then fills its fields, so every injected field is set before the
        // caller receives it.
        WebViewAuthenticationFragment result = new WebViewAuthenticationFragment();
        injectMembers(result);
        return result;
    }
    @Override
    public void injectMembers(WebViewAuthenticationFragment object)
    {
        // Each get() asks the dependency's own binding for a value, so scoping of those types is
        // decided by their bindings, not here.
        object._entitlementService = _entitlementService.get();
        object._deviceUtils = _deviceUtils.get();
        object._analyticsTracker = _analyticsTracker.get();
        object._webViewUtils = _webViewUtils.get();
        object._executor = _executor.get();
        object._httpUtils = _httpUtils.get();
        object._chromeCustomization = _chromeCustomization.get();
        object._fontUtils = _fontUtils.get();
    }
}
