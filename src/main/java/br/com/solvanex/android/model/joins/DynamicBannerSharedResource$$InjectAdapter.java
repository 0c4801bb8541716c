/*
 * Supplies DynamicBannerSharedResource instances to Dagger. It injects them by delegating entirely
 * to the members binding of DynamicContentSharedResource, since the subclass declares no injected
 * instance fields of its own.
 */
package br.com.solvanex.android.model.joins;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DynamicBannerSharedResource$$InjectAdapter extends Binding<DynamicBannerSharedResource> implements MembersInjector<DynamicBannerSharedResource>, Provider<DynamicBannerSharedResource> {
  private Binding<DynamicContentSharedResource> supertype;

  public DynamicBannerSharedResource$$InjectAdapter() {
    super("br.com.solvanex.android.model.joins.DynamicBannerSharedResource", "members/br.com.solvanex.android.model.joins.DynamicBannerSharedResource", false, DynamicBannerSharedResource.class);
  }

  @Override
  public void attach(Linker linker) {
    // The members/ key asks for the superclass's field-injection binding rather than a provider,
    // so get and injectMembers reuse whatever fields the superclass declares.
    supertype = (Binding<DynamicContentSharedResource>) linker.requestBinding("members/br.com.solvanex.android.model.joins.DynamicContentSharedResource", DynamicBannerSharedResource.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(supertype);
  }

  @Override
  public DynamicBannerSharedResource get() {
    // Non-singleton: each call builds a new instance through the package-private no-argument
    // constructor.
    DynamicBannerSharedResource result = new DynamicBannerSharedResource();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DynamicBannerSharedResource object) {
    supertype.injectMembers(object);
  }
}
