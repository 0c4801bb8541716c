/*
 * Fills Layout's static PersistenceManager from the Dagger graph: attach resolves the binding and
 * inject writes it, which must happen before Layout.getDao first creates its DAO.
 */
package br.com.solvanex.android.model;

import br.com.solvanex.android.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class Layout$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  @Override
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("br.com.solvanex.android.persistence.PersistenceManager", Layout.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    Layout._persistenceManager = _persistenceManager.get();
  }

}
