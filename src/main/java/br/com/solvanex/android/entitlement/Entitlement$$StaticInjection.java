/*
 * Sets the static PersistenceManager field of Entitlement from the Dagger graph. attach must run
 * first to resolve the binding, and inject then copies its value into the field.
 * Entitlement.getDao needs that field.
 */
package br.com.solvanex.android.entitlement;

import br.com.solvanex.android.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A Binding {@code Binder} to inject static fields
 *
 */
public final class Entitlement$$StaticInjection extends StaticInjection
{
	private Binding<PersistenceManager> _persistenceManager;

	@Override
	@SuppressWarnings("unchecked")
	public void attach(final Linker linker) {
		// Resolved against Entitlement so a missing binding names the class that needed it.
		_persistenceManager = (Binding<PersistenceManager>) linker.requestBinding(
			"br.com.solvanex.android.persistence.PersistenceManager",
			Entitlement.class, getClass().getClassLoader()
		);
	}

	/**
	 * Injects the static fields
	 */
	@Override
	public void inject()
	{
		br.com.solvanex.android.entitlement.Entitlement._persistenceManager = (PersistenceManager)_persistenceManager.get();
	}
}
