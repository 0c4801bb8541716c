/*
 * Fills ArticleSharedResource's static PersistenceManager field from the object graph. attach
 * resolves the binding, and inject must follow it; otherwise the field stays null and getDao
 * cannot create its DAO.
 */
package br.com.solvanex.android.model.joins;

import br.com.solvanex.android.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class ArticleSharedResource$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  public ArticleSharedResource$$StaticInjection() {
  }

  @Override
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("br.com.solvanex.android.persistence.PersistenceManager", ArticleSharedResource.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    // Sets the static field that getDao reads.
    ArticleSharedResource._persistenceManager = _persistenceManager.get();
  }
}
