/*
 * Fills the three injected fields of a DynamicContentSharedResource from a Dagger object graph.
 * attach looks up each dependency by its fully qualified class name, and getDependencies reports
 * all three as members-injection dependencies. injectMembers then copies each binding's value into
 * the object's package-private fields, so attach must run before injectMembers.
 */
package br.com.solvanex.android.model.joins;

import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.SharedResourceUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link DynamicContentSharedResource}'s members.
 */
public final class DynamicContentSharedResource$$InjectAdapter extends Binding<DynamicContentSharedResource> implements MembersInjector<DynamicContentSharedResource> {
  private Binding<SignalFactory> _signalFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<SharedResourceUtils> _sharedResourceUtils;

  public DynamicContentSharedResource$$InjectAdapter() {
    // The null provide key makes this binding inject members only and never construct an instance,
    // which suits an abstract target.
    super(null, "members/br.com.solvanex.android.model.joins.DynamicContentSharedResource", false, DynamicContentSharedResource.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("br.com.solvanex.android.signal.SignalFactory", DynamicContentSharedResource.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.BackgroundExecutor", DynamicContentSharedResource.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("br.com.solvanex.android.utils.SharedResourceUtils", DynamicContentSharedResource.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // They go in the members set rather than the get set because they feed field injection, not
    // construction.
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_sharedResourceUtils);
  }

  @Override
  public void injectMembers(DynamicContentSharedResource object) {
    // Each get throws a NullPointerException if attach has not run, since the binding fields start
    // out null.
    object._signalFactory = _signalFactory.get();
    object._executor = _executor.get();
    object._sharedResourceUtils = _sharedResourceUtils.get();
  }
}
