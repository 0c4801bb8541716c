/*
 * Builds LocalSettingsReader through its constructor, passing in the Context resolved from the
 * object graph. There is no member injection here, so Context is listed only as a get-time
 * dependency.
 */
package br.com.solvanex.android.configuration;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class LocalSettingsReader$$InjectAdapter extends Binding<LocalSettingsReader>
		implements Provider<LocalSettingsReader> {
	private Binding<Context> context;

	public LocalSettingsReader$$InjectAdapter() {
		super("br.com.solvanex.android.configuration.LocalSettingsReader", "members/br.com.solvanex.android.configuration.LocalSettingsReader", true, LocalSettingsReader.class);
	}

	/**
	 * Used internally to link bindings/providers together at run
	 * time according to their dependency graph.
	 */
	@Override
	public void attach(Linker linker) {
		context = (Binding<Context>) linker.requestBinding("android.content.Context", LocalSettingsReader.class, getClass().getClassLoader());
	}

	/**
	 * Used internally obtain dependencies.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		getBindings.add(context);
	}

	@Override
	public LocalSettingsReader get() {
		// Each call creates a new reader from the resolved Context; attach must have run first.
		LocalSettingsReader result = new LocalSettingsReader(context.get());
		return result;
	}

}
