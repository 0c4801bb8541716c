package br.com.solvanex.android.placeholder;

import br.com.solvanex.android.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A class used by Dagger to inject members into {@code TestService} objects.
 */
public final class TestService$$InjectAdapter extends Binding<TestService> implements MembersInjector<TestService>, Provider<TestService> {
  private Binding<PreferencesService> _preferencesService;

  public TestService$$InjectAdapter() {
    // False marks it as not a singleton, so every get() creates a new TestService.
    super("br.com.solvanex.android.placeholder.TestService", "members/br.com.solvanex.android.placeholder.TestService", false, TestService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies. This method is only invoked by
   * the Dagger framework.
   * @param linker the linker that can be used to create bindings/providers
   */
  @Override
  public void attach(Linker linker) {
    // The key must equal the fully qualified name of PreferencesService, or linking fails.
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("br.com.solvanex.android.utils.PreferencesService", TestService.class, getClass().getClassLoader());
  }
  
  /**
   * Used internally to collect the bindings on which an object graph depends.
   * This method is only invoked by the Dagger framework.
   * @param getBindings the bindings requiring getter methods
   * @param injectMembersBindings the bindings requiring injection into fields
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The service only receives field injection, so getBindings is left untouched.
    injectMembersBindings.add(_preferencesService);
  }

  /**
   * Returns a fully injected instance of {@code TestService}.
   * @return a fully injected instance of {@code TestService}.
   */
  @Override
  public TestService get() {
    // The TestService constructor already injects itself through the application graph, so the
    // field is assigned once there and again below.
    TestService result = new TestService();    
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code Inject} annotated fields in the given instance
   * {@code TestService}.
   * @param object The instance in which to inject members.
   */
  @Override
  public void injectMembers(TestService object) {
    // This overwrites the value the constructor's own injection already set.
    object._preferencesService = _preferencesService.get();
  }
}
