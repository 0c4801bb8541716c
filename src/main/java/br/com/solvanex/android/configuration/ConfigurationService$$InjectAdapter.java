/*
 * Creates ConfigurationService instances for the Dagger object graph and fills their three
 * injected fields. attach must run before get or injectMembers, since it resolves the bindings for
 * the parser, the shared-preferences factory and the HTTP helper that injectMembers reads from.
 */
package br.com.solvanex.android.configuration;

import br.com.solvanex.android.utils.HttpUtils;
import br.com.solvanex.android.utils.SharedPreferencesFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ConfigurationService$$InjectAdapter extends Binding<ConfigurationService>
		implements MembersInjector<ConfigurationService>, Provider<ConfigurationService> {
	private Binding<ConfigurationParser> _configParser;
	private Binding<SharedPreferencesFactory> _sharedPreferencesFactory;
	private Binding<HttpUtils> _httpUtils;

	public ConfigurationService$$InjectAdapter() {
		super("br.com.solvanex.android.configuration.ConfigurationService", "members/br.com.solvanex.android.configuration.ConfigurationService", true, ConfigurationService.class);
	}

	/**
	 * Used internally to link bindings/providers together at run
	 * time according to their dependency graph.
	 */
	@Override
	public void attach(Linker linker) {
		_configParser = (Binding<ConfigurationParser>) linker.requestBinding("br.com.solvanex.android.configuration.ConfigurationParser", ConfigurationService.class, getClass().getClassLoader());
		_sharedPreferencesFactory = (Binding<SharedPreferencesFactory>) linker.requestBinding("br.com.solvanex.android.utils.SharedPreferencesFactory", ConfigurationService.class, getClass().getClassLoader());
		_httpUtils = (Binding<HttpUtils>) linker.requestBinding("br.com.solvanex.android.utils.HttpUtils", ConfigurationService.class, getClass().getClassLoader());
	}

	/**
	 * Used internally obtain dependencies.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// All three are reported as member-injection dependencies rather than get-time ones,
		// because the service is built with a no-argument constructor.
		injectMembersBindings.add(_configParser);
		injectMembersBindings.add(_sharedPreferencesFactory);
		injectMembersBindings.add(_httpUtils);
	}

	@Override
	public ConfigurationService get() {
		// The constructor runs before the fields are set, so it cannot use any of the injected
		// collaborators.
		ConfigurationService result = new ConfigurationService();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(ConfigurationService object) {
		object._configParser = _configParser.get();
		object._sharedPreferencesFactory = _sharedPreferencesFactory.get();
		object._httpUtils = _httpUtils.get();
	}

}
