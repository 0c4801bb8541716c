/*
 * Lets Dagger create a ViewFactory and fill its ten @Inject fields. attach must run first to look
 * up one binding per field, and getDependencies reports those bindings so they are linked as well.
 * Only after that may get or injectMembers run, since both read the binding fields and would throw
 * a NullPointerException while those are still null. Creation is the empty constructor followed by
 * field assignment, so every dependency arrives through members injection.
 */
package br.com.solvanex.android.utils.factories;

import br.com.solvanex.android.analytics.CollectionEvents;
import br.com.solvanex.android.auth.AuthenticationModel;
import br.com.solvanex.android.chrome.ChromeCustomization;
import br.com.solvanex.android.collectionview.pinning.PinManager;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.entitlement.EntitlementService;
import br.com.solvanex.android.purchasing.PurchasingService;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that supplies {@link ViewFactory} instances via its no-args constructor and
 * field injection.
 */
public final class ViewFactory$$InjectAdapter extends Binding<ViewFactory> implements MembersInjector<ViewFactory>, Provider<ViewFactory> {
  private Binding<AuthenticationModel> _authModel;
  private Binding<EntitlementService> _entitlementService;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<BackgroundExecutor> _executor;
  private Binding<SettingsService> _settingsService;
  private Binding<PinManager> _pinManager;
  private Binding<CollectionEvents> _collectionEvents;
  private Binding<PurchasingService> _purchasingService;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<ChromeCustomization> _chromeCustomization;

  public ViewFactory$$InjectAdapter() {
    // True marks the binding as a singleton, matching ViewFactory's @Singleton.
    super("br.com.solvanex.android.utils.factories.ViewFactory", "members/br.com.solvanex.android.utils.factories.ViewFactory", true, ViewFactory.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Requests each dependency by its fully qualified type name, with ViewFactory as the class
    // that requires it; the returned bindings may not be linked yet, so their get() must not be
    // called here.
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("br.com.solvanex.android.entitlement.EntitlementService", ViewFactory.class, getClass().getClassLoader());
    _authModel = (Binding<AuthenticationModel>) linker.requestBinding("br.com.solvanex.android.auth.AuthenticationModel", ViewFactory.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.ThreadUtils", ViewFactory.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.BackgroundExecutor", ViewFactory.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("br.com.solvanex.android.configuration.SettingsService", ViewFactory.class, getClass().getClassLoader());
    _pinManager = (Binding<PinManager>) linker.requestBinding("br.com.solvanex.android.collectionview.pinning.PinManager", ViewFactory.class, getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("br.com.solvanex.android.analytics.CollectionEvents", ViewFactory.class, getClass().getClassLoader());
    _purchasingService = (Binding<PurchasingService>) linker.requestBinding("br.com.solvanex.android.purchasing.PurchasingService", ViewFactory.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("br.com.solvanex.android.utils.DeviceUtils", ViewFactory.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("br.com.solvanex.android.chrome.ChromeCustomization", ViewFactory.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All ten go into injectMembersBindings and none into getBindings, because the constructor
    // takes no arguments and every dependency is set on fields.
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_authModel);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_pinManager);
    injectMembersBindings.add(_collectionEvents);
    injectMembersBindings.add(_purchasingService);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_chromeCustomization);
  }

  @Override
  public ViewFactory get() {
    // Builds with the empty constructor, then injects the fields before handing the object out, so
    // callers never receive a ViewFactory with null services from here.
    ViewFactory result = new ViewFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ViewFactory object) {
    // Each field receives whatever its binding provides; the dependencies are requested from their
    // bindings in the order of these assignments.
    object._entitlementService = _entitlementService.get();
    object._authModel = _authModel.get();
    object._threadUtils = _threadUtils.get();
    object._executor = _executor.get();
    object._settingsService = _settingsService.get();
    object._pinManager = _pinManager.get();
    object._collectionEvents = _collectionEvents.get();
    object._purchasingService = _purchasingService.get();
    object._deviceUtils = _deviceUtils.get();
    object._chromeCustomization = _chromeCustomization.get();
  }
}
