package br.com.solvanex.android.utils;

import android.content.res.Resources;

import br.com.solvanex.android.configuration.SettingsService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing a class with an injectable no arg constructor.
 */
public final class DeviceUtils$$InjectAdapter extends Binding<br.com.solvanex.android.utils.DeviceUtils>
    implements MembersInjector<br.com.solvanex.android.utils.DeviceUtils>, Provider<br.com.solvanex.android.utils.DeviceUtils> {
  private Binding<Resources> _resources;
  private Binding<SettingsService> _settingsService;
  private Binding<PreferencesService> _preferencesService;

  public DeviceUtils$$InjectAdapter() {
    // The third argument marks the binding as a singleton, matching @Singleton on DeviceUtils, so
    // the graph hands out one shared instance.
    super("br.com.solvanex.android.utils.DeviceUtils", "members/br.com.solvanex.android.utils.DeviceUtils", true, DeviceUtils.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    // Keys are fully qualified type names and must match the keys the providing modules register.
    // A key with no binding cannot be linked.
    _resources = (Binding<Resources>) linker.requestBinding("android.content.res.Resources", DeviceUtils.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("br.com.solvanex.android.configuration.SettingsService", DeviceUtils.class, getClass().getClassLoader());
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("br.com.solvanex.android.utils.PreferencesService", DeviceUtils.class, getClass().getClassLoader());
  }

  /**
   * Used internally retrieve a complete set of dependencies of this
   * binding. The returned set is always complete even if this binding
   * was returned from a partial request such as getDependencies.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go in the members set because the constructor takes no arguments and every
    // dependency is field-injected.
    injectMembersBindings.add(_resources);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_preferencesService);
  }

  @Override public DeviceUtils get() {
    // The fields are null between construction and injectMembers, so nothing may use the instance
    // before this returns.
    DeviceUtils result = new DeviceUtils();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(DeviceUtils object) {
    object._resources = _resources.get();
    object._settingsService = _settingsService.get();
    object._preferencesService = _preferencesService.get();
  }
}
