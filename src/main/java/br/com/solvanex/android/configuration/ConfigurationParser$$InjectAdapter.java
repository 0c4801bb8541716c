/*
 * Supplies ConfigurationParser instances to the Dagger object graph and injects their members. The
 * class declares no injected fields of its own, so member injection is handed to the binding for
 * its BaseXmlParser supertype.
 */
package br.com.solvanex.android.configuration;

import br.com.solvanex.android.utils.BaseXmlParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ConfigurationParser$$InjectAdapter extends Binding<ConfigurationParser>
		implements MembersInjector<ConfigurationParser>, Provider<ConfigurationParser> {
	/**
	 * Binding for the superclass's members, set by attach. Because injectMembers dereferences it,
	 * attach must run before get or injectMembers.
	 */
	private Binding<BaseXmlParser> supertype;

	public ConfigurationParser$$InjectAdapter() {
		super("br.com.solvanex.android.configuration.ConfigurationParser", "members/br.com.solvanex.android.configuration.ConfigurationParser", true, ConfigurationParser.class);
	}

	/**
	 * Used internally to link bindings/providers together at run
	 * time according to their dependency graph.
	 */
	@Override
	public void attach(Linker linker) {
		// The "members/" key asks for the supertype's member-injection binding, not for a provider
		// of a new BaseXmlParser.
		supertype = (Binding<BaseXmlParser>) linker.requestBinding("members/br.com.solvanex.android.utils.BaseXmlParser", ConfigurationParser.class, getClass().getClassLoader(), false, true);
	}

	/**
	 * Used internally obtain dependencies.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(supertype);
	}

	@Override
	public ConfigurationParser get() {
		ConfigurationParser result = new ConfigurationParser();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(ConfigurationParser object) {
		supertype.injectMembers(object);
	}

}
