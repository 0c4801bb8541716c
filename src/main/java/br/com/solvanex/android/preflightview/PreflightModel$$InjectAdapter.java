/*
 * Lets Dagger's linker build and fill a PreflightModel. attach resolves one binding per injected
 * dependency by its type key. getDependencies reports all seven as members-injection dependencies
 * so the graph can check and link them. get and injectMembers then copy each binding's instance
 * into the model's package-visible fields. attach must run before get or injectMembers, since
 * until then every binding field is null.
 */
package br.com.solvanex.android.preflightview;

import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.model.factory.EntityFactory;
import br.com.solvanex.android.persistence.PersistenceManager;
import br.com.solvanex.android.utils.AmasParser;
import br.com.solvanex.android.utils.HttpUtils;
import br.com.solvanex.android.utils.PreferencesService;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing injection methods of the {@code PreflightModel} object
 */
public final class PreflightModel$$InjectAdapter extends Binding<PreflightModel>
    implements Provider<PreflightModel>, MembersInjector<PreflightModel> {
  private Binding<BackgroundExecutor> _executor;
  private Binding<HttpUtils> _httpUtils;
  private Binding<AmasParser> _amasParser;
  private Binding<SettingsService> _settingsService;
  private Binding<EntityFactory> _entityFactory;
  private Binding<PersistenceManager> _persistenceManager;
  private Binding<PreferencesService> _preferencesService;

  public PreflightModel$$InjectAdapter() {
    super("br.com.solvanex.android.preflightview.PreflightModel",
      "members/br.com.solvanex.android.preflightview.PreflightModel",
      true, PreflightModel.class);
  }

  /**
   * Each request passes PreflightModel.class as the requiredBy value, which the linker uses to
   * name the requester in its error reports. This adapter's class loader is used to find each
   * dependency's own adapter.
   */
  @Override public void attach(Linker linker) {
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.BackgroundExecutor", PreflightModel.class, getClass().getClassLoader());
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("br.com.solvanex.android.utils.HttpUtils", PreflightModel.class, getClass().getClassLoader());
    _amasParser = (Binding<AmasParser>) linker.requestBinding("br.com.solvanex.android.utils.AmasParser", PreflightModel.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("br.com.solvanex.android.configuration.SettingsService", PreflightModel.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("br.com.solvanex.android.model.factory.EntityFactory", PreflightModel.class, getClass().getClassLoader());
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("br.com.solvanex.android.persistence.PersistenceManager", PreflightModel.class, getClass().getClassLoader());
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("br.com.solvanex.android.utils.PreferencesService", PreflightModel.class, getClass().getClassLoader());
  }

  /**
   * Only injectMembersBindings is filled, because PreflightModel is built through its no-argument
   * constructor and has no constructor dependencies to list in getBindings.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_amasParser);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_persistenceManager);
    injectMembersBindings.add(_preferencesService);
  }

  /**
   * Construction runs first, so the constructor cannot rely on values set in this call;
   * injectMembers then sets the seven fields.
   */
  @Override public PreflightModel get() {
    PreflightModel result = new PreflightModel();
    injectMembers(result);
    return result;
  }

  /**
   * Each get() returns whatever the dependency's binding provides, a shared instance for singleton
   * bindings or a new one otherwise. The static _signalFactory is not set here but by the static
   * injection class.
   */
  @Override public void injectMembers(PreflightModel object) {
    object._executor = _executor.get();
    object._httpUtils = _httpUtils.get();
    object._amasParser = _amasParser.get();
    object._settingsService = _settingsService.get();
    object._entityFactory = _entityFactory.get();
    object._persistenceManager = _persistenceManager.get();
    object._preferencesService = _preferencesService.get();
  }
}
