/*
 * Dagger binding for AmasParser using field injection. attach requests the JsonFactory and
 * EntityFactory bindings, and getDependencies lists both as members dependencies. get constructs
 * the parser and then injectMembers assigns _jsonFactory and _entityFactory.
 */
package br.com.solvanex.android.utils;

import br.com.solvanex.android.model.factory.EntityFactory;

import com.fasterxml.jackson.core.JsonFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AmasParser$$InjectAdapter extends Binding<AmasParser>
		implements
			MembersInjector<AmasParser>,
			Provider<AmasParser> {

	private Binding<JsonFactory> _jsonFactory;
	private Binding<EntityFactory> _entityFactory;

	public AmasParser$$InjectAdapter() {
		super("br.com.solvanex.android.utils.AmasParser",
				"members/br.com.solvanex.android.utils.AmasParser", true,
				AmasParser.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		// JsonFactory is requested by Jackson's class name, so the object graph must supply a
		// binding for that key.
		_jsonFactory = (Binding<JsonFactory>) linker.requestBinding(
				"com.fasterxml.jackson.core.JsonFactory", AmasParser.class,
				getClass().getClassLoader());
		_entityFactory = (Binding<EntityFactory>) linker.requestBinding(
				"br.com.solvanex.android.model.factory.EntityFactory",
				AmasParser.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings,
			Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_jsonFactory);
		injectMembersBindings.add(_entityFactory);
	}

	@Override
	public AmasParser get() {
		// The fields are set only after construction, so the AmasParser constructor must not use
		// them.
		AmasParser result = new AmasParser();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(AmasParser object) {
		object._jsonFactory = _jsonFactory.get();
		object._entityFactory = _entityFactory.get();
	}

}
