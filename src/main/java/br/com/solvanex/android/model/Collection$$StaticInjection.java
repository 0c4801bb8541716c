/*
 * Fills Collection's static PersistenceManager field from the object graph, so that
 * Collection.getDao can create its DAO.
 */
package br.com.solvanex.android.model;

import br.com.solvanex.android.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Injects static fields of {@code br.com.solvanex.android.model.Collection}.
 */
public final class Collection$$StaticInjection extends StaticInjection {

  private Binding<PersistenceManager> _persistenceManager;

  @Override public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding(
        "br.com.solvanex.android.persistence.PersistenceManager", Collection.class, getClass().getClassLoader());
  }

  @Override public void inject() {
    // Until inject runs, Collection._persistenceManager stays null and the first Collection.getDao
    // call cannot create the DAO.
    Collection._persistenceManager = _persistenceManager.get();
  }
}
