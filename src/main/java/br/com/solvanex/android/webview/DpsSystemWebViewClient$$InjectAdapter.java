/*
 * Injects the @Inject fields of DpsSystemWebViewClient through Dagger's Binding and Linker calls.
 * attach looks up one binding per field by its key and a members-only binding for the Cordova
 * SystemWebViewClient supertype. getDependencies reports those seven bindings to the graph as
 * members-injection dependencies. injectMembers copies each binding's value into the matching
 * field and then lets the supertype binding inject its own members. attach must run before the
 * other two methods, because every binding field is null until it does.
 */
package br.com.solvanex.android.webview;

import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.ExtensibilityUtils;
import br.com.solvanex.android.utils.NetworkUtils;
import br.com.solvanex.android.utils.SharedResourceUtils;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import org.apache.cordova.engine.SystemWebViewClient;

/**
 * A {@link dagger.internal.Binding} for {@code DpsSystemWebViewClient}.
 */
public final class DpsSystemWebViewClient$$InjectAdapter extends Binding<DpsSystemWebViewClient>
    implements MembersInjector<DpsSystemWebViewClient> {
  private Binding<NetworkUtils> _networkUtils;
  private Binding<SharedResourceUtils> _sharedResourceUtils;
  private Binding<DpsPluginJSInterceptor> _dpsPluginJSInterceptor;
  private Binding<ExtensibilityUtils> _extensibilityUtils;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<DeviceUtils> _deviceUtils;
  // Cached binding to a supertype's binding, so an instance of the supertype can be injected.
  private Binding<SystemWebViewClient> supertype;

  public DpsSystemWebViewClient$$InjectAdapter() {
    // No provide key is passed, so this binding can only fill in an instance built elsewhere.
    // DpsSystemWebViewClient's constructor takes arguments and asks the application graph to
    // inject itself.
    super(null, "members/br.com.solvanex.android.webview.DpsSystemWebViewClient", false, DpsSystemWebViewClient.class);
  }

  @Override
  public void attach(Linker linker) {
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("br.com.solvanex.android.utils.NetworkUtils", DpsSystemWebViewClient.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("br.com.solvanex.android.utils.SharedResourceUtils", DpsSystemWebViewClient.class, getClass().getClassLoader());
    _dpsPluginJSInterceptor = (Binding<DpsPluginJSInterceptor>) linker.requestBinding("br.com.solvanex.android.webview.DpsPluginJSInterceptor", DpsSystemWebViewClient.class, getClass().getClassLoader());
    _extensibilityUtils = (Binding<ExtensibilityUtils>) linker.requestBinding("br.com.solvanex.android.utils.ExtensibilityUtils", DpsSystemWebViewClient.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.ThreadUtils", DpsSystemWebViewClient.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("br.com.solvanex.android.utils.DeviceUtils", DpsSystemWebViewClient.class, getClass().getClassLoader());
    // This key has the "members/" prefix, so the binding injects only the supertype's fields and
    // never constructs a SystemWebViewClient. The two extra flags relax the linker's checks for
    // this request.
    supertype = (Binding<SystemWebViewClient>) linker.requestBinding(
        "members/org.apache.cordova.engine.SystemWebViewClient", DpsSystemWebViewClient.class,
        getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All seven bindings go into the members set and none into the get set, because this adapter
    // only injects fields and never provides a value.
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_sharedResourceUtils);
    injectMembersBindings.add(_dpsPluginJSInterceptor);
    injectMembersBindings.add(_extensibilityUtils);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(DpsSystemWebViewClient object) {
    // The fields are written directly, which works because they are package-private and this
    // adapter is in the same package.
    object._networkUtils = _networkUtils.get();
    object._sharedResourceUtils = _sharedResourceUtils.get();
    object._dpsPluginJSInterceptor = _dpsPluginJSInterceptor.get();
    object._extensibilityUtils = _extensibilityUtils.get();
    object._threadUtils = _threadUtils.get();
    object._deviceUtils = _deviceUtils.get();
    // The supertype's members are injected after the subclass fields, so every field of the object
    // is filled before the constructor goes on to use it.
    supertype.injectMembers(object);
  }
}
