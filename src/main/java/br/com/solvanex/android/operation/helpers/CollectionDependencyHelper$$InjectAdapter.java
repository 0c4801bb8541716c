/*
 * Lets Dagger build a CollectionDependencyHelper and fill its seven injected fields. attach looks
 * up a binding for each dependency type by its fully qualified name, and getDependencies reports
 * those bindings to the graph. get creates an instance and passes it to injectMembers, which
 * copies each binding's value into the matching field. attach must run before get or
 * injectMembers, because until then every binding field is null and injectMembers would fail on
 * the first one.
 */
package br.com.solvanex.android.operation.helpers;

import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.entitlement.EntitlementHelper;
import br.com.solvanex.android.entitlement.EntitlementService;
import br.com.solvanex.android.model.factory.EntityFactory;
import br.com.solvanex.android.utils.EntityDeliveryServiceParser;
import br.com.solvanex.android.utils.HttpUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding} initialized with the results of static analysis
 * over application types, which is further used by Dagger for resolving and injecting
 * dependencies in an application's object graph.
 *
 * This class is not intended for direct use by clients.
 */
public final class CollectionDependencyHelper$$InjectAdapter extends Binding<CollectionDependencyHelper>
    implements MembersInjector<CollectionDependencyHelper>, Provider<CollectionDependencyHelper> {
  /**
   * One linked binding per injected field of the helper, each assigned in attach and read in
   * injectMembers.
   */
  private Binding<EntityDeliveryServiceParser> _entityParser;
  private Binding<EntityFactory> _entityFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<SettingsService> _settingsService;
  private Binding<HttpUtils> _httpUtils;
  private Binding<EntitlementService> _entitlementService;
  private Binding<EntitlementHelper> _entitlementHelper;

  public CollectionDependencyHelper$$InjectAdapter() {
    // The first key is used for provisioning and the "members/" key for field injection, and the
    // true flag marks the binding as a singleton, in line with the class's @Singleton annotation.
    super("br.com.solvanex.android.operation.helpers.CollectionDependencyHelper", "members/br.com.solvanex.android.operation.helpers.CollectionDependencyHelper", true, CollectionDependencyHelper.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each lookup names CollectionDependencyHelper as the requester so that unresolved keys can be
    // traced to it, and uses this adapter's class loader to load the type.
    _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("br.com.solvanex.android.utils.EntityDeliveryServiceParser", CollectionDependencyHelper.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("br.com.solvanex.android.model.factory.EntityFactory", CollectionDependencyHelper.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.BackgroundExecutor", CollectionDependencyHelper.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("br.com.solvanex.android.configuration.SettingsService", CollectionDependencyHelper.class, getClass().getClassLoader());
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("br.com.solvanex.android.utils.HttpUtils", CollectionDependencyHelper.class, getClass().getClassLoader());
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("br.com.solvanex.android.entitlement.EntitlementService", CollectionDependencyHelper.class, getClass().getClassLoader());
    _entitlementHelper = (Binding<EntitlementHelper>) linker.requestBinding("br.com.solvanex.android.entitlement.EntitlementHelper", CollectionDependencyHelper.class, getClass().getClassLoader());
  }

  /**
   * Returns the binding's dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All seven go into the members-injection set because the helper takes them through fields;
    // its constructor has no parameters, so getBindings stays empty.
    injectMembersBindings.add(_entityParser);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_entitlementHelper);
  }

  /**
   * Returns a new, fully injected instance.
   */
  @Override
  public CollectionDependencyHelper get() {
    // The no-argument constructor leaves every dependency null until injectMembers runs on the
    // next line.
    CollectionDependencyHelper result = new CollectionDependencyHelper();
    injectMembers(result);
    return result;
  }

  /**
   * Injects dependencies in the object graph.
   */
  @Override
  public void injectMembers(CollectionDependencyHelper object) {
    // These fields are package-private in the helper, which is why the adapter must share its
    // package.
    object._entityParser = _entityParser.get();
    object._entityFactory = _entityFactory.get();
    object._executor = _executor.get();
    object._settingsService = _settingsService.get();
    object._httpUtils = _httpUtils.get();
    object._entitlementService = _entitlementService.get();
    object._entitlementHelper = _entitlementHelper.get();
  }

}
