package br.com.solvanex.android.collectionview.pinning;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<PinNotificationService>} which creates instances with the
 * default constructor and injects the {@code PinManager} member.
 */
public final class PinNotificationService$$InjectAdapter extends Binding<PinNotificationService>
    implements MembersInjector<PinNotificationService>, Provider<PinNotificationService> {
  /**
   * The only member injected per instance. _pinUtils is static and is set by the static injection
   * class.
   */
  private Binding<PinManager> _pinManager;

  public PinNotificationService$$InjectAdapter() {
    // false marks this binding as not a singleton. PinUtils passes true.
    super("br.com.solvanex.android.collectionview.pinning.PinNotificationService", "members/br.com.solvanex.android.collectionview.pinning.PinNotificationService", false, PinNotificationService.class);
  }

  /**
   * Hook up dependencies.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _pinManager = (Binding<PinManager>) linker.requestBinding("br.com.solvanex.android.collectionview.pinning.PinManager", PinNotificationService.class, getClass().getClassLoader());
  }

  /**
   * Report the bindings this binding depends on.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed as a member-injection dependency because it fills a field, not a constructor
    // argument.
    injectMembersBindings.add(_pinManager);
  }

  /**
   * Create an instance and fill it in with our dependencies.
   */
  @Override public PinNotificationService get() {
    // The constructor already injects through the application graph. injectMembers then assigns
    // _pinManager again from this binding.
    PinNotificationService result = new PinNotificationService();
    injectMembers(result);
    return result;
  }

  /**
   * Take the passed in object and fulfil its injections.
   */
  @Override public void injectMembers(PinNotificationService object) {
    object._pinManager = _pinManager.get();
  }
}
