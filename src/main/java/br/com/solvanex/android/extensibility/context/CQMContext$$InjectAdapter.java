/*
 * Wires the eight injected fields of CQMContext into Dagger's binding model. attach asks the
 * Linker for one binding per dependency type, plus a members-only binding for the CQMCordovaPlugin
 * superclass. getDependencies reports all nine as members-injection dependencies. injectMembers
 * copies each binding's instance into the matching field and then hands the object to the
 * superclass binding. get builds a CQMContext with its no-argument constructor and then runs
 * injectMembers. attach must run before get or injectMembers, because the binding fields stay null
 * until it does.
 */
package br.com.solvanex.android.extensibility.context;

import br.com.solvanex.android.collectionview.pinning.PinManager;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.entitlement.EntitlementService;
import br.com.solvanex.android.extensibility.CQMCordovaPlugin;
import br.com.solvanex.android.model.factory.EntityFactory;
import br.com.solvanex.android.utils.DatabaseUtils;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.NetworkUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<CQMContext>} implementation which satisfies
 * Dagger's infrastructure requirements.
 */
public final class CQMContext$$InjectAdapter extends Binding<CQMContext> implements MembersInjector<CQMContext>, Provider<CQMContext> {
  /**
   * One binding per injected field of CQMContext; attach fills each of them and injectMembers
   * reads each of them.
   */
  private Binding<SettingsService> _settingsService;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<EntityFactory> _entityFactory;
  private Binding<DatabaseUtils> _databaseUtils;
  private Binding<BackgroundExecutor> _executor;
  private Binding<EntitlementService> _entitlementService;
  private Binding<PinManager> _pinManager;
  /**
   * Binding for the members of CQMCordovaPlugin, used so the inherited injected fields are filled
   * as well as this class's own.
   */
  private Binding<CQMCordovaPlugin> supertype;

  public CQMContext$$InjectAdapter() {
    // Registers under both the plain class name, used by get, and the "members/" key, used by
    // injectMembers; the false flag marks the binding as not a singleton, so each get builds a new
    // CQMContext.
    super("br.com.solvanex.android.extensibility.context.CQMContext", "members/br.com.solvanex.android.extensibility.context.CQMContext", false, br.com.solvanex.android.extensibility.context.CQMContext.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each request names the dependency by its fully qualified class name and passes
    // CQMContext.class as the object that requires it.
    _settingsService = (Binding<SettingsService>) linker.requestBinding("br.com.solvanex.android.configuration.SettingsService", br.com.solvanex.android.extensibility.context.CQMContext.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("br.com.solvanex.android.utils.NetworkUtils", br.com.solvanex.android.extensibility.context.CQMContext.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("br.com.solvanex.android.utils.DeviceUtils", br.com.solvanex.android.extensibility.context.CQMContext.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("br.com.solvanex.android.model.factory.EntityFactory", br.com.solvanex.android.extensibility.context.CQMContext.class, getClass().getClassLoader());
    _databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("br.com.solvanex.android.utils.DatabaseUtils", br.com.solvanex.android.extensibility.context.CQMContext.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.BackgroundExecutor", br.com.solvanex.android.extensibility.context.CQMContext.class, getClass().getClassLoader());
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("br.com.solvanex.android.entitlement.EntitlementService", br.com.solvanex.android.extensibility.context.CQMContext.class, getClass().getClassLoader());
    _pinManager = (Binding<PinManager>) linker.requestBinding("br.com.solvanex.android.collectionview.pinning.PinManager", br.com.solvanex.android.extensibility.context.CQMContext.class, getClass().getClassLoader());
    // The "members/" key asks only for member injection of CQMCordovaPlugin; with
    // mustHaveInjections false and library true, linking still succeeds when that class declares
    // no injected fields of its own.
    supertype = (Binding<CQMCordovaPlugin>) linker.requestBinding("members/br.com.solvanex.android.extensibility.CQMCordovaPlugin", br.com.solvanex.android.extensibility.context.CQMContext.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally retrieve dependencies of this instance.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All nine bindings go into the members-injection set rather than the get set, because only
    // injectMembers consumes them.
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_databaseUtils);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_pinManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully-injected instance of {@code CQMContext}.
   */
  @Override
  public br.com.solvanex.android.extensibility.context.CQMContext get() {
    // No constructor arguments are needed, since every dependency arrives through fields.
    br.com.solvanex.android.extensibility.context.CQMContext result = new br.com.solvanex.android.extensibility.context.CQMContext();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the dependencies of {@code CQMContext}.
   */
  @Override
  public void injectMembers(br.com.solvanex.android.extensibility.context.CQMContext object) {
    // The fields are assigned directly, so they must stay visible to this class, which shares
    // CQMContext's package.
    object._settingsService = _settingsService.get();
    object._networkUtils = _networkUtils.get();
    object._deviceUtils = _deviceUtils.get();
    object._entityFactory = _entityFactory.get();
    object._databaseUtils = _databaseUtils.get();
    object._executor = _executor.get();
    object._entitlementService = _entitlementService.get();
    object._pinManager = _pinManager.get();
    // Runs last so the inherited injected fields of CQMCordovaPlugin are set after this class's
    // own.
    supertype.injectMembers(object);
  }

}
