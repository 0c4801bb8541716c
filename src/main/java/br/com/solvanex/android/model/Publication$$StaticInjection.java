/*
 * Dagger static injection for Publication. attach looks up the PersistenceManager binding, and
 * inject stores that instance in the static field getDao needs before its first call.
 */
package br.com.solvanex.android.model;

import br.com.solvanex.android.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class Publication$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  @Override
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("br.com.solvanex.android.persistence.PersistenceManager", Publication.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    Publication._persistenceManager = _persistenceManager.get();
  }
}
