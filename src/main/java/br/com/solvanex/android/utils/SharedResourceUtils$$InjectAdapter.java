/*
 * Lets Dagger's runtime linker supply SharedResourceUtils as a singleton built from a
 * SettingsService. The linker calls attach to resolve the SettingsService binding, and
 * getDependencies reports it so the graph can check it. get needs that binding, so it only works
 * after attach has run.
 */
package br.com.solvanex.android.utils;

import br.com.solvanex.android.configuration.SettingsService;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injection stub for dagger.
 */
public final class SharedResourceUtils$$InjectAdapter extends Binding<SharedResourceUtils> implements Provider<SharedResourceUtils> {
  private Binding<SettingsService> settingsService;

  public SharedResourceUtils$$InjectAdapter() {
    // The arguments are the provide key, the members key, singleton set to true, and the class
    // that requires the binding.
    super("br.com.solvanex.android.utils.SharedResourceUtils", "members/br.com.solvanex.android.utils.SharedResourceUtils", true, SharedResourceUtils.class);
  }

  @Override
  public void attach(Linker linker) {
    settingsService = (Binding<SettingsService>)linker.requestBinding("br.com.solvanex.android.configuration.SettingsService", SharedResourceUtils.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(settingsService);
  }

  @Override
  public SharedResourceUtils get() {
    // The SettingsService reaches the class only through its constructor, so no separate member
    // injection is needed.
    SharedResourceUtils result = new SharedResourceUtils(settingsService.get());
    return result;
  }
}
