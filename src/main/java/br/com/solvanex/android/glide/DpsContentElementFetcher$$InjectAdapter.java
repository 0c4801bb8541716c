/*
 * Injects the safe-key generator into a pinned-asset fetcher through the Dagger 1 linker. attach
 * resolves the one binding, getDependencies reports it, and injectMembers assigns it.
 */
package br.com.solvanex.android.glide;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DpsContentElementFetcher$$InjectAdapter extends Binding<DpsContentElementFetcher> implements MembersInjector<DpsContentElementFetcher> {
  private Binding<DpsSafeKeyGenerator> _safeKeyGenerator;

  public DpsContentElementFetcher$$InjectAdapter() {
    // The null provide key means this binding can only inject members into an existing object and
    // cannot create one. This matches the missing Provider interface.
    super(null, "members/br.com.solvanex.android.glide.DpsContentElementFetcher", false, DpsContentElementFetcher.class);
  }

  @Override
  public void attach(Linker linker) {
    _safeKeyGenerator = (Binding<DpsSafeKeyGenerator>) linker.requestBinding("br.com.solvanex.android.glide.DpsSafeKeyGenerator", DpsContentElementFetcher.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_safeKeyGenerator);
  }

  @Override
  public void injectMembers(DpsContentElementFetcher object) {
    object._safeKeyGenerator = _safeKeyGenerator.get();
  }
}
