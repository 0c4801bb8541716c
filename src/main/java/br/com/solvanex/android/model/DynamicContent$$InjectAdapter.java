package br.com.solvanex.android.model;

import br.com.solvanex.android.signal.SignalFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding from br.com.solvanex.android.model.DynamicContent.
 */
public final class DynamicContent$$InjectAdapter extends Binding<DynamicContent> implements Provider<DynamicContent>, MembersInjector<DynamicContent> {
  private Binding<SignalFactory> _signalFactory;
  private Binding<ContentElement> supertype;

  public DynamicContent$$InjectAdapter() {
    // NOT_SINGLETON: every get() builds a new instance.
    super("br.com.solvanex.android.model.DynamicContent<T>", "members/br.com.solvanex.android.model.DynamicContent", NOT_SINGLETON, DynamicContent.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Binds the SignalFactory used to fill DynamicContent._signalFactory.
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("br.com.solvanex.android.signal.SignalFactory", DynamicContent.class, getClass().getClassLoader());
    // Members of the ContentElement superclass are injected through this binding.
    supertype = (Binding<ContentElement>) linker.requestBinding("members/br.com.solvanex.android.model.ContentElement", DynamicContent.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally retrieve dependencies of a @Inject-annotated constructor.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(supertype);
  }

  /**
   * Used internally to create instances of {@code DynamicContent} that have had their 
   * dependencies injected.
   */
  @Override
  public DynamicContent get() {
    // Uses the package-private no-argument constructor.
    DynamicContent result = new DynamicContent();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the dependencies of {@code object}.
   */
  @Override
  public void injectMembers(DynamicContent object) {
    // The own field is filled first, then the superclass members are injected.
    object._signalFactory = _signalFactory.get();
    supertype.injectMembers(object);
  }

}
