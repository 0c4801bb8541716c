/*
 * Dagger static injection for UnversionedReference: attach resolves the PersistenceManager binding
 * from the Linker, and inject then stores its value in the class's static field.
 */
package br.com.solvanex.android.model.joins;

import br.com.solvanex.android.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Static injection for the UnversionedReference class
 */
public final class UnversionedReference$$StaticInjection extends StaticInjection
{
    private Binding<PersistenceManager> _persistenceManager;

    @Override
    public void attach(Linker linker)
    {
        _persistenceManager = (Binding<PersistenceManager>)linker.requestBinding(
                "br.com.solvanex.android.persistence.PersistenceManager",
                UnversionedReference.class,
                getClass().getClassLoader());
    }

    @Override
    public void inject()
    {
        // getDao reads this field the first time it is called, so this must run before any DAO is
        // needed.
        UnversionedReference._persistenceManager = _persistenceManager.get();
    }
}
