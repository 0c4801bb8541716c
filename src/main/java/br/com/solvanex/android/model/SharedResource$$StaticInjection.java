/*
 * Supplies SharedResource's two static dependencies through the injection framework. attach asks
 * the linker for bindings to the signal factory and the persistence manager. inject later copies
 * each binding's instance into SharedResource's static fields. attach must run before inject,
 * because inject calls get on the bindings that attach stores.
 */
package br.com.solvanex.android.model;

import br.com.solvanex.android.persistence.PersistenceManager;
import br.com.solvanex.android.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Injects static members of {@link SharedResource}.
 */
public final class SharedResource$$StaticInjection extends StaticInjection {
  private Binding<SignalFactory> _signalFactory;
  private Binding<PersistenceManager> _persistenceManager;

  public SharedResource$$StaticInjection() {
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("br.com.solvanex.android.signal.SignalFactory", SharedResource.class, getClass().getClassLoader());
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("br.com.solvanex.android.persistence.PersistenceManager", SharedResource.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    // These fields must be filled before any SharedResource is constructed, because both of its
    // constructors call _signalFactory.createSignal().
    SharedResource._signalFactory = _signalFactory.get();
    SharedResource._persistenceManager = _persistenceManager.get();
  }
}
