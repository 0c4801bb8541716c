package br.com.solvanex.android.entitlement;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code Binder} of {@code Entitlement}.
 *
 */
public final class Entitlement$$InjectAdapter extends Binding<Entitlement>
	implements Provider<Entitlement>
{

	/**
	 * Create a new {@code Entitlement$$InjectAdapter}.
	 */
	public Entitlement$$InjectAdapter()
	{
		// false means not a singleton. Each get() returns a fresh Entitlement with no injected
		// instance fields.
		super("br.com.solvanex.android.entitlement.Entitlement",
			"members/br.com.solvanex.android.entitlement.Entitlement",
			false, Entitlement.class);
	}

	/**
	 * Creates a new instance of Entitlement and injects it's
	 * fields
	 */
	@Override
	public Entitlement get()
	{
		final Entitlement result = new Entitlement();

		return result;
	}
}
