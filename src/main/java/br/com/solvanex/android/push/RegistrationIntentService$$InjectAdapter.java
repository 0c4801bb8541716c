package br.com.solvanex.android.push;

import br.com.solvanex.android.configuration.SettingsService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A <code>{@link javax.inject.Inject @Inject}</code>-annotated
 * class that has no-arg constructor will be automatically
 * discovered. This class exists to avoid the slow runtime
 * reflection.
 */
public final class RegistrationIntentService$$InjectAdapter extends Binding<RegistrationIntentService>
  implements MembersInjector<RegistrationIntentService>, Provider<RegistrationIntentService> {
  private Binding<SettingsService> _settingsService;
  private Binding<PushService> _pushService;

  public RegistrationIntentService$$InjectAdapter() {
    // The third argument is false, so this is not a singleton binding. Each get() creates a new
    // service instance.
    super("br.com.solvanex.android.push.RegistrationIntentService", "members/br.com.solvanex.android.push.RegistrationIntentService", false, RegistrationIntentService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    _settingsService = (Binding<SettingsService>) linker.requestBinding("br.com.solvanex.android.configuration.SettingsService", RegistrationIntentService.class, getClass().getClassLoader());
    // The PushService key resolves to the singleton binding, so the token set here is the one the
    // listener and the rest of the app see.
    _pushService = (Binding<PushService>) linker.requestBinding("br.com.solvanex.android.push.PushService", RegistrationIntentService.class, getClass().getClassLoader());
  }

  /**
   * Used internally gather types for a two-phased injection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are members-injection dependencies, because the service constructor takes no arguments.
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_pushService);
  }

  @Override public RegistrationIntentService get() {
    // The constructor already injects through the application graph. injectMembers below assigns
    // the same bindings again.
    RegistrationIntentService result = new RegistrationIntentService();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@link javax.inject.Inject @Inject} annotated fields
   * in the given instance.
   */
  @Override public void injectMembers(RegistrationIntentService object) {
    object._settingsService = _settingsService.get();
    object._pushService = _pushService.get();
  }
}
