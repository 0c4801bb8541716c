package br.com.solvanex.android.entitlement;

import br.com.solvanex.android.utils.BaseXmlParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder} of {@code DirectEntitlementParser}.
 *
 */
public final class DirectEntitlementParser$$InjectAdapter extends Binding<DirectEntitlementParser>
implements MembersInjector<DirectEntitlementParser>,
Provider<DirectEntitlementParser>
{
	/**
	 * Binding for the superclass's injected members; the parser declares no injected fields of its
	 * own.
	 */
	private Binding<BaseXmlParser> supertype;
	/**
	 * Create a new {@code DirectEntitlementParser$$InjectAdapter}.
	 */
	public DirectEntitlementParser$$InjectAdapter()
	{
		// The third argument true marks the binding as a singleton, matching @Singleton on the
		// class.
		super("br.com.solvanex.android.entitlement.DirectEntitlementParser",
				"members/br.com.solvanex.android.entitlement.DirectEntitlementParser",
				true, DirectEntitlementParser.class);
	}

	/**
	 * Linker binds adapters
	 * @param linker Linker supplied to this BindingAdapter
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void attach(final Linker linker)
	{

		// Uses the "members/" key because only the superclass fields are injected, not a
		// separately provided BaseXmlParser.
		this.supertype = (Binding<BaseXmlParser>) linker.requestBinding("members/br.com.solvanex.android.utils.BaseXmlParser",
				DirectEntitlementParser.class, getClass().getClassLoader(),
				false, true);
	}

	/**
	 * Builds dependency list
	 * @param getBindings Bindings to be injected into new instance fields
	 * @param injectMembersBindings Class Bindings to be injected
	 */
	@Override
	public void getDependencies(final Set<Binding<?>> getBindings,
			final Set<Binding<?>> injectMembersBindings)
	{
		// The constructor takes no arguments, so getBindings stays empty.
		injectMembersBindings.add(this.supertype);
	}

	/**
	 * Creates a new instance of DirectEntitlementParser and injects it's
	 * fields
	 */
	@Override
	public DirectEntitlementParser get()
	{
		// Built with the no-arg constructor, then the superclass fields are filled in before it is
		// returned.
		final DirectEntitlementParser result = new DirectEntitlementParser();
		injectMembers(result);
		return result;
	}

	/**
	 * Injects the members into something already created.
	 * @param object Instance of DirectEntitlementParser
	 */
	@Override
	public void injectMembers(final DirectEntitlementParser object)
	{
		this.supertype.injectMembers(object);
	}
}
