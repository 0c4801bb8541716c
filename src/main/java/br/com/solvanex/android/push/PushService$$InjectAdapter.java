/*
 * Dagger binding for the PushService singleton. attach resolves one binding for each of the five
 * injected fields, and getDependencies reports all of them as members-injection dependencies. get
 * constructs a PushService and then fills those fields through injectMembers.
 */
package br.com.solvanex.android.push;

import br.com.solvanex.android.analytics.AnalyticsTracker;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.utils.HttpUtils;
import br.com.solvanex.android.utils.NetworkUtils;
import br.com.solvanex.android.utils.PreferencesService;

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
public final class PushService$$InjectAdapter extends Binding<PushService>
  implements MembersInjector<PushService>, Provider<PushService> {
  /**
   * Each field holds the linked binding for one injected PushService field. They stay null until
   * attach runs, so get and injectMembers depend on attach having been called first.
   */
  private Binding<SettingsService> _settingsService;
  private Binding<AnalyticsTracker> _analyticsTracker;
  private Binding<PreferencesService> _preferencesService;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<HttpUtils> _httpUtils;

  public PushService$$InjectAdapter() {
    // The first key is the provider key and the second the members-injection key; true marks the
    // binding as a singleton, matching @Singleton on PushService.
    super("br.com.solvanex.android.push.PushService", "members/br.com.solvanex.android.push.PushService", true, PushService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    // Keys are fully qualified class names, and PushService.class is passed as the class requiring
    // each binding.
    _settingsService = (Binding<SettingsService>) linker.requestBinding("br.com.solvanex.android.configuration.SettingsService", PushService.class, getClass().getClassLoader());
    _analyticsTracker = (Binding<AnalyticsTracker>) linker.requestBinding("br.com.solvanex.android.analytics.AnalyticsTracker", PushService.class, getClass().getClassLoader());
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("br.com.solvanex.android.utils.PreferencesService", PushService.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("br.com.solvanex.android.utils.NetworkUtils", PushService.class, getClass().getClassLoader());
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("br.com.solvanex.android.utils.HttpUtils", PushService.class, getClass().getClassLoader());
  }

  /**
   * Used internally gather types for a two-phased injection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five go into the members-injection set and none into getBindings, because PushService is
    // built with a no-arg constructor that takes no injected parameters.
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_analyticsTracker);
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_httpUtils);
  }

  @Override public PushService get() {
    // The PushService constructor already injects itself from the application graph. injectMembers
    // then assigns the same five fields again from these bindings.
    PushService result = new PushService();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@link javax.inject.Inject @Inject} annotated fields
   * in the given instance.
   */
  @Override public void injectMembers(PushService object) {
    // There is no supertype binding here, unlike the listener service adapter, because PushService
    // extends no injected class.
    object._settingsService = _settingsService.get();
    object._analyticsTracker = _analyticsTracker.get();
    object._preferencesService = _preferencesService.get();
    object._networkUtils = _networkUtils.get();
    object._httpUtils = _httpUtils.get();
  }
}
