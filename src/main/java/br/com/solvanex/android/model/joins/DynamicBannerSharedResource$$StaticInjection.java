/*
 * Assigns DynamicBannerSharedResource's static PersistenceManager from its resolved binding.
 * attach must run before inject, and inject before the first getDao call, because getDao creates
 * the DAO from that static field.
 */
package br.com.solvanex.android.model.joins;

import br.com.solvanex.android.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class DynamicBannerSharedResource$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  @Override
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("br.com.solvanex.android.persistence.PersistenceManager", DynamicBannerSharedResource.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    DynamicBannerSharedResource._persistenceManager = _persistenceManager.get();
  }
}
