package br.com.solvanex.android.model;

import br.com.solvanex.android.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A {@code StaticInjection} implementation which satisfies
 * Dagger's infrastructure requirements.
 * <p>Injected fields:
 * {@code br.com.solvanex.android.model.CardTemplate._persistenceManager}
 */
public final class CardTemplate$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("br.com.solvanex.android.persistence.PersistenceManager", CardTemplate.class, getClass().getClassLoader());
  }

  /**
   * Injects any {@code @Inject} annotated static fields.
   */
  @Override public void inject() {
    // Must run before the first CardTemplate.getDao call. Otherwise getDao dereferences a null
    // _persistenceManager.
    CardTemplate._persistenceManager = _persistenceManager.get();
  }
}
