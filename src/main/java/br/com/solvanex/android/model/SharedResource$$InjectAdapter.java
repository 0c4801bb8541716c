package br.com.solvanex.android.model;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injects members of {@link SharedResource}.
 */
public final class SharedResource$$InjectAdapter extends Binding<SharedResource> implements MembersInjector<SharedResource>, Provider<SharedResource> {
  /**
   * Binding for Entity's injectable members. SharedResource's own injected fields are static and
   * are set by SharedResource$$StaticInjection.
   */
  private Binding<Entity> supertype;

  public SharedResource$$InjectAdapter() {
    super("br.com.solvanex.android.model.SharedResource", "members/br.com.solvanex.android.model.SharedResource", false, SharedResource.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    supertype = (Binding<Entity>) linker.requestBinding("members/br.com.solvanex.android.model.Entity", SharedResource.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Adds the dependencies of {@code SharedResource} to the
   * given sets.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(supertype);
  }

  @Override
  public SharedResource get() {
    // Uses the package-private no-arg constructor, which calls the static _signalFactory. Static
    // injection must therefore run before get().
    SharedResource result = new SharedResource();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SharedResource object) {
    // Only inherited Entity members are injected here.
    supertype.injectMembers(object);
  }

}
