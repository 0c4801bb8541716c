/*
 * Lets the dependency injector fill every @Inject field of EntityRefreshOperation. attach first
 * resolves one binding per dependency plus a members binding for the Operation supertype.
 * getDependencies reports those bindings so the linker can check them. injectMembers then copies
 * an instance from each binding into the matching field and finally hands the same object to the
 * supertype binding. attach must have run before injectMembers, because every binding field stays
 * null until then.
 */
package br.com.solvanex.android.operation.refresh;

import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.entitlement.EntitlementHelper;
import br.com.solvanex.android.logging.LoggingService;
import br.com.solvanex.android.model.factory.EntityFactory;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.VersionedEntityMimeTypes;
import br.com.solvanex.android.utils.EntityDeliveryServiceParser;
import br.com.solvanex.android.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link Binding} implementation for {@link EntityRefreshOperation}.
 * 
 * This class is responsible for retrieving references to a {@link EntityRefreshOperation}'s 
 * dependencies (using {@code Object#get()}) and using them to satisfy {@code @Inject} annotations.
 */
public final class EntityRefreshOperation$$InjectAdapter extends Binding<EntityRefreshOperation>
    implements MembersInjector<EntityRefreshOperation> {
  private Binding<HttpUtils> _httpUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<EntityFactory> _entityFactory;
  private Binding<LoggingService> _loggingService;
  private Binding<VersionedEntityMimeTypes> _versionedMimeTypes;
  private Binding<EntitlementHelper> _entitlementHelper;
  private Binding<EntityDeliveryServiceParser> _entityParser;

  /**
   * Members-only binding for Operation, used so the fields declared higher up the hierarchy are
   * injected too.
   */
  private Binding<Operation> supertype;

  /**
   * The provide key is null, so this binding can only inject members of an existing object, never
   * construct one; the members key is the "members/" form of the class name.
   */
  public EntityRefreshOperation$$InjectAdapter() {
    super(null, "members/br.com.solvanex.android.operation.refresh.EntityRefreshOperation", false, EntityRefreshOperation.class);
  }

  /**
   * Gets the injection bindings for this type.
   */
  @Override
  public void attach(Linker linker) {
    // Plain class-name keys request bindings that provide instances; the requiring class is passed
    // so a missing binding can be reported against EntityRefreshOperation.
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("br.com.solvanex.android.utils.HttpUtils", EntityRefreshOperation.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("br.com.solvanex.android.configuration.SettingsService", EntityRefreshOperation.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("br.com.solvanex.android.model.factory.EntityFactory", EntityRefreshOperation.class, getClass().getClassLoader());
    _loggingService = (Binding<LoggingService>) linker.requestBinding("br.com.solvanex.android.logging.LoggingService", EntityRefreshOperation.class, getClass().getClassLoader());
    _versionedMimeTypes = (Binding<VersionedEntityMimeTypes>) linker.requestBinding("br.com.solvanex.android.operation.VersionedEntityMimeTypes", EntityRefreshOperation.class, getClass().getClassLoader());
    _entitlementHelper = (Binding<EntitlementHelper>) linker.requestBinding("br.com.solvanex.android.entitlement.EntitlementHelper", EntityRefreshOperation.class, getClass().getClassLoader());
    _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("br.com.solvanex.android.utils.EntityDeliveryServiceParser", EntityRefreshOperation.class, getClass().getClassLoader());
    // The "members/" prefix asks for the supertype's member injector rather than a provider of
    // Operation instances.
    supertype = (Binding<Operation>) linker.requestBinding("members/br.com.solvanex.android.operation.Operation", EntityRefreshOperation.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Adds the bindings this type depends on.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Everything goes into the members set and nothing into getBindings, because the type is built
    // with its own constructor and only its fields are injected.
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_loggingService);
    injectMembersBindings.add(_versionedMimeTypes);
    injectMembersBindings.add(_entitlementHelper);
    injectMembersBindings.add(_entityParser);
    injectMembersBindings.add(supertype);
  }

  /**
   * Performs member injection, including the members of the supertype.
   * 
   * @param object subject of the injection.
   */
  @Override
  public void injectMembers(EntityRefreshOperation object) {
    // Each get() asks the binding for an instance at injection time, so scoping is decided by
    // those bindings, not here.
    object._httpUtils = _httpUtils.get();
    object._settingsService = _settingsService.get();
    object._entityFactory = _entityFactory.get();
    object._loggingService = _loggingService.get();
    object._versionedMimeTypes = _versionedMimeTypes.get();
    object._entitlementHelper = _entitlementHelper.get();
    object._entityParser = _entityParser.get();
    // The supertype runs last, after this class's own fields are set, so Operation's inherited
    // fields are filled on the same object.
    supertype.injectMembers(object);
  }

}
