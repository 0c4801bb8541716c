package br.com.solvanex.android.placeholder;

import br.com.solvanex.android.content.MemoryManager;
import br.com.solvanex.android.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A class used by Dagger to inject members into {@code TestSettingsFragment} objects.
 */
public final class TestSettingsFragment$$InjectAdapter extends Binding<TestSettingsFragment> implements MembersInjector<TestSettingsFragment>, Provider<TestSettingsFragment> {
  private Binding<PreferencesService> _preferencesService;
  private Binding<MemoryManager> _memoryManager;

  public TestSettingsFragment$$InjectAdapter() {
    // False marks it as not a singleton, so every get() builds a new fragment.
    super("br.com.solvanex.android.placeholder.TestSettingsFragment", "members/br.com.solvanex.android.placeholder.TestSettingsFragment", false, TestSettingsFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies. This method is only invoked by
   * the Dagger framework.
   * @param linker the linker that can be used to create bindings/providers
   */
  @Override
  public void attach(Linker linker) {
    // Binding keys are fully qualified class names. Moving or renaming PreferencesService or
    // MemoryManager requires changing these strings, or linking fails.
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("br.com.solvanex.android.utils.PreferencesService", TestSettingsFragment.class, getClass().getClassLoader());
    _memoryManager = (Binding<MemoryManager>) linker.requestBinding("br.com.solvanex.android.content.MemoryManager", TestSettingsFragment.class, getClass().getClassLoader());
  }
  
  /**
   * Used internally to collect the bindings on which an object graph depends.
   * This method is only invoked by the Dagger framework.
   * @param getBindings the bindings requiring getter methods
   * @param injectMembersBindings the bindings requiring injection into fields
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both dependencies are field injections, so only injectMembersBindings is filled and
    // getBindings stays empty.
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(_memoryManager);
  }

  /**
   * Returns a fully injected instance of {@code TestSettingsFragment}.
   * @return a fully injected instance of {@code TestSettingsFragment}.
   */
  @Override
  public TestSettingsFragment get() {
    // The no-argument constructor leaves both fields null until injectMembers sets them.
    TestSettingsFragment result = new TestSettingsFragment();    
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code Inject} annotated fields in the given instance
   * {@code TestSettingsFragment}.
   * @param object The instance in which to inject members.
   */
  @Override
  public void injectMembers(TestSettingsFragment object) {
    // This relies on attach having run first; before that both bindings are null.
    object._preferencesService = _preferencesService.get();
    object._memoryManager = _memoryManager.get();
  }
}
