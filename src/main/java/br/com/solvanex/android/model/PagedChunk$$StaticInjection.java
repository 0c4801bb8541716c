/*
 * Sets PagedChunk's two static fields, the signal factory and the persistence manager, from
 * bindings resolved in attach. inject must run after attach and before any PagedChunk is created,
 * because every instance's field initializer calls _signalFactory.createSignal() and getDao reads
 * _persistenceManager.
 */
package br.com.solvanex.android.model;

import br.com.solvanex.android.persistence.PersistenceManager;
import br.com.solvanex.android.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class PagedChunk$$StaticInjection extends StaticInjection {
    private Binding<SignalFactory> _signalFactory;
    private Binding<PersistenceManager> _persistenceManager;

    @Override
    public void attach(Linker linker) {
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("br.com.solvanex.android.signal.SignalFactory", PagedChunk.class, getClass().getClassLoader());
        _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("br.com.solvanex.android.persistence.PersistenceManager", PagedChunk.class, getClass().getClassLoader());
    }

    @Override
    public void inject() {
        PagedChunk._signalFactory = _signalFactory.get();
        PagedChunk._persistenceManager = _persistenceManager.get();
    }
}
