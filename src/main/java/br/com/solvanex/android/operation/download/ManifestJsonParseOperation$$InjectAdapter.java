/*
 * Injects the dependencies of ManifestJsonParseOperation through Dagger's runtime linking. attach
 * asks the Linker for one binding for each injected field, plus the members binding of Operation.
 * getDependencies reports all of them as members-injection dependencies. injectMembers copies each
 * binding's current instance into the matching field and then passes the object to Operation's
 * injector. attach must run before injectMembers, because the binding fields stay null until then.
 */
package br.com.solvanex.android.operation.download;

import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.entitlement.EntitlementHelper;
import br.com.solvanex.android.model.factory.EntityFactory;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.purge.PurgeManager;
import br.com.solvanex.android.utils.NetworkUtils;
import br.com.solvanex.android.utils.SharedResourceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * The provide key is null and only a members key is given, so this binding fills the fields of an
 * operation built through its constructor rather than creating one.
 */
public final class ManifestJsonParseOperation$$InjectAdapter extends Binding<ManifestJsonParseOperation> implements MembersInjector<ManifestJsonParseOperation> {
  private Binding<SettingsService> _settingsService;
  private Binding<EntityFactory> _entityFactory;
  private Binding<PurgeManager> _purgeManager;
  private Binding<SharedResourceUtils> _sharedResourceUtils;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<EntitlementHelper> _entitlementHelper;
  /**
   * Members binding of the superclass, used so that fields declared on Operation are injected as
   * well.
   */
  private Binding<Operation> supertype;

  public ManifestJsonParseOperation$$InjectAdapter() {
    super(null, "members/br.com.solvanex.android.operation.download.ManifestJsonParseOperation", false, ManifestJsonParseOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _settingsService = (Binding<SettingsService>) linker.requestBinding("br.com.solvanex.android.configuration.SettingsService", ManifestJsonParseOperation.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("br.com.solvanex.android.model.factory.EntityFactory", ManifestJsonParseOperation.class, getClass().getClassLoader());
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("br.com.solvanex.android.operation.purge.PurgeManager", ManifestJsonParseOperation.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("br.com.solvanex.android.utils.SharedResourceUtils", ManifestJsonParseOperation.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("br.com.solvanex.android.utils.NetworkUtils", ManifestJsonParseOperation.class, getClass().getClassLoader());
    _entitlementHelper = (Binding<EntitlementHelper>) linker.requestBinding("br.com.solvanex.android.entitlement.EntitlementHelper", ManifestJsonParseOperation.class, getClass().getClassLoader());
    // The extra false, true arguments request the superclass members binding without requiring it
    // to have injections of its own. They also mark it as a library binding.
    supertype = (Binding<Operation>) linker.requestBinding("members/br.com.solvanex.android.operation.Operation", ManifestJsonParseOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All seven are members-injection dependencies. Nothing goes into getBindings, because this
    // binding never provides an instance.
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(_sharedResourceUtils);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_entitlementHelper);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ManifestJsonParseOperation object) {
    object._settingsService = _settingsService.get();
    object._entityFactory = _entityFactory.get();
    object._purgeManager = _purgeManager.get();
    object._sharedResourceUtils = _sharedResourceUtils.get();
    object._networkUtils = _networkUtils.get();
    object._entitlementHelper = _entitlementHelper.get();
    // Superclass injection runs after the subclass fields are set, so once this returns, the
    // injected fields of both classes have been assigned.
    supertype.injectMembers(object);
  }
}
