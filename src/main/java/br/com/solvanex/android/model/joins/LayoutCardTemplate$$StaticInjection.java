/*
 * Supplies LayoutCardTemplate's static PersistenceManager: attach requests its binding by
 * class-name key, then inject stores the value in the static field, so attach must come first.
 */
package br.com.solvanex.android.model.joins;

import br.com.solvanex.android.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A binding for {@link LayoutCardTemplate}'s static members.
 */
public final class LayoutCardTemplate$$StaticInjection extends StaticInjection {

  private Binding<PersistenceManager> _persistenceManager;

  @Override
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("br.com.solvanex.android.persistence.PersistenceManager", LayoutCardTemplate.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    // This must happen before any LayoutCardTemplate.getDao call, which uses the field.
    LayoutCardTemplate._persistenceManager = _persistenceManager.get();
  }
}
