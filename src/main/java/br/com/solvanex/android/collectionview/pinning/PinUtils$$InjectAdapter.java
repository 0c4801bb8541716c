/*
 * Dagger binding that supplies the single PinUtils instance. attach looks up the SettingsService
 * and BitmapFactory bindings by key, getDependencies reports both as needed to construct the
 * object, and get passes their instances to the PinUtils constructor. attach must run before get,
 * because get reads the bindings that attach stores. There are no members to inject, so this
 * adapter implements only Provider.
 */
package br.com.solvanex.android.collectionview.pinning;

import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.image.BitmapFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<PinUtils>} which creates a singleton instance through the
 * injectable constructor.
 */
public final class PinUtils$$InjectAdapter extends Binding<PinUtils> implements Provider<PinUtils> {
  private Binding<SettingsService> settingsService;
  private Binding<BitmapFactory> bitmapFactory;

  public PinUtils$$InjectAdapter() {
    // The true argument marks the binding as a singleton, matching PinUtils' @Singleton
    // annotation.
    super("br.com.solvanex.android.collectionview.pinning.PinUtils", "members/br.com.solvanex.android.collectionview.pinning.PinUtils", true, PinUtils.class);
  }

  /**
   * Hook up dependencies.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    settingsService = (Binding<SettingsService>) linker.requestBinding("br.com.solvanex.android.configuration.SettingsService", PinUtils.class, getClass().getClassLoader());
    bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("br.com.solvanex.android.image.BitmapFactory", PinUtils.class, getClass().getClassLoader());
  }

  /**
   * Report the bindings this binding depends on.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings go into getBindings rather than injectMembersBindings because they are
    // constructor arguments, not injected fields.
    getBindings.add(settingsService);
    getBindings.add(bitmapFactory);
  }

  /**
   * Create an instance with our dependencies.
   */
  @Override public PinUtils get() {
    // Constructor order must match PinUtils(SettingsService, BitmapFactory).
    PinUtils result = new PinUtils(settingsService.get(), bitmapFactory.get());
    return result;
  }
}
