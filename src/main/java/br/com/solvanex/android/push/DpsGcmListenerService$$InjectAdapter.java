package br.com.solvanex.android.push;

import com.google.android.gms.gcm.GcmListenerService;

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
public final class DpsGcmListenerService$$InjectAdapter extends Binding<DpsGcmListenerService>
  implements MembersInjector<DpsGcmListenerService>, Provider<DpsGcmListenerService> {
  private Binding<PushService> _pushService;
  private Binding<GcmListenerService> supertype;

  /**
   * The third argument is false, so this is not a singleton binding. Each get() builds a new
   * service instance.
   */
  public DpsGcmListenerService$$InjectAdapter() {
    super("br.com.solvanex.android.push.DpsGcmListenerService", "members/br.com.solvanex.android.push.DpsGcmListenerService", false, DpsGcmListenerService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    _pushService = (Binding<PushService>) linker.requestBinding("br.com.solvanex.android.push.PushService", DpsGcmListenerService.class, getClass().getClassLoader());
    // The superclass members binding is requested with mustHaveInjections false and as a library
    // binding. Linking therefore does not require GcmListenerService to declare injected fields.
    supertype = (Binding<GcmListenerService>) linker.requestBinding("members/com.google.android.gms.gcm.GcmListenerService", DpsGcmListenerService.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally gather types for a two-phased injection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The dependency is registered for members injection only, because the constructor takes no
    // arguments.
    injectMembersBindings.add(_pushService);
    injectMembersBindings.add(supertype);
  }

  @Override public DpsGcmListenerService get() {
    DpsGcmListenerService result = new DpsGcmListenerService();
    // The constructor already injects through the application graph. injectMembers then assigns
    // the same bindings a second time.
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@link javax.inject.Inject @Inject} annotated fields
   * in the given instance.
   */
  @Override public void injectMembers(DpsGcmListenerService object) {
    // The subclass field is set first, then the superclass members are injected.
    object._pushService = _pushService.get();
    supertype.injectMembers(object);
  }
}
