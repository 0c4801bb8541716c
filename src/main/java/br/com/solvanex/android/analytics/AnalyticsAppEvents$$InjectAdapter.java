package br.com.solvanex.android.analytics;

import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.utils.ActivityLifecycleService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for an injectable class. Includes bindings for each {@literal @Inject}
 * annotated field. This binding is used to inject members of an instantiated object.
 */
public final class AnalyticsAppEvents$$InjectAdapter extends Binding<AnalyticsAppEvents>
    implements MembersInjector<AnalyticsAppEvents>, Provider<AnalyticsAppEvents> {
  private Binding<ActivityLifecycleService> _activityLifecycleService;
  private Binding<SettingsService> _settingsService;

  private Binding<AnalyticsTracker> _tracker;

  /**
   * Creates a binding for an {@literal @}Injected constructor. This constructor
   * participates in both construction (instances are created using this
   * constructor) and injection (the returned binding will inject the constructed
   * instances).
   *
   * <p>This binding will also inject members onto the instance it constructs.
   */
  public AnalyticsAppEvents$$InjectAdapter() {
    // The provide key and members key are the class name. The flag is true to match the @Singleton
    // scope.
    super("br.com.solvanex.android.analytics.AnalyticsAppEvents", "members/br.com.solvanex.android.analytics.AnalyticsAppEvents", true, AnalyticsAppEvents.class);
  }

  /**
   * Used internally to link bindings/providers together based
   * on the dependencies discovered.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // attach must run before get or injectMembers. Until then the bindings are null.
    _activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding("br.com.solvanex.android.utils.ActivityLifecycleService", AnalyticsAppEvents.class, getClass().getClassLoader());
    _tracker = (Binding<AnalyticsTracker>) linker.requestBinding("br.com.solvanex.android.analytics.AnalyticsTracker", AnalyticsAppEvents.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("br.com.solvanex.android.configuration.SettingsService", AnalyticsAppEvents.class, getClass().getClassLoader());
  }

  /**
   * Adds the dependencies of this binding to {@code getBindings} and {@code injectMembersBindings}.
   *
   * @param getBindings    a set to add regular bindings to.
   * @param injectMembersBindings a set to add members injection bindings to.
   */
  @Override public void getDependencies(
      Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    // All three are field injections rather than constructor arguments, so they count as
    // members-injection dependencies.
    injectMembersBindings.add(_activityLifecycleService);
    injectMembersBindings.add(_tracker);
    injectMembersBindings.add(_settingsService);
  }

  /**
   * Returns a new instance with its members injected. This binding
   * must be linked before use.
   */
  @Override public AnalyticsAppEvents get() {
    // The constructor already injects itself from the application graph and registers its
    // handlers. injectMembers then reassigns the same three fields, and the handlers read _tracker
    // at dispatch time.
    AnalyticsAppEvents result = new AnalyticsAppEvents();
    injectMembers(result);
      return result;
  }

  /**
   * Injects the fields required by this binding into {@code object}. This binding
   * must be linked before use.
   */
  @Override public void injectMembers(AnalyticsAppEvents object) {
    object._activityLifecycleService = _activityLifecycleService.get();
    object._tracker = _tracker.get();
    object._settingsService = _settingsService.get();
  }

}
