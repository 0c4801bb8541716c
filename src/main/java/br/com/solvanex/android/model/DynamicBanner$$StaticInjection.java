/*
 * Fills DynamicBanner's static persistence manager from the object graph: attach must request the
 * binding first, then inject copies its current instance into the static field.
 */
package br.com.solvanex.android.model;

import br.com.solvanex.android.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class DynamicBanner$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  @Override public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("br.com.solvanex.android.persistence.PersistenceManager", DynamicBanner.class, getClass().getClassLoader());
  }

  @Override public void inject() {
    // This has to run before any DynamicBanner DAO access, since getDao reads this field.
    DynamicBanner._persistenceManager = _persistenceManager.get();
  }
}
