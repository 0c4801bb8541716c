/*
 * Dagger binding that builds AlertUtils through field injection. get calls the no-argument
 * constructor, and then injectMembers assigns its five @Inject fields from bindings that attach
 * requested from the linker. getDependencies lists all five as members-injection dependencies,
 * because none of them reaches the constructor. attach must run before get or injectMembers,
 * otherwise the binding fields are still null.
 */
package br.com.solvanex.android.utils;

import br.com.solvanex.android.chrome.ChromeCustomization;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AlertUtils$$InjectAdapter extends Binding<AlertUtils>
		implements
			MembersInjector<AlertUtils>,
			Provider<AlertUtils> {

	private Binding<PreferencesService> _preferencesService;
	private Binding<NetworkUtils> _networkUtils;
	private Binding<ThreadUtils> _threadUtils;
	private Binding<ChromeCustomization> _chromeCustomization;
	private Binding<FontUtils> _fontUtils;

	public AlertUtils$$InjectAdapter() {
		// The first key is for providing AlertUtils; the second, with the members/ prefix, is for
		// injecting its fields.
		super(
				"br.com.solvanex.android.utils.AlertUtils",
				"members/br.com.solvanex.android.utils.AlertUtils", true,
				AlertUtils.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		// Passing AlertUtils.class as the requirer lets a missing binding be reported against the
		// class that needs it.
		_preferencesService = (Binding<PreferencesService>) linker
				.requestBinding(
						"br.com.solvanex.android.utils.PreferencesService",
						AlertUtils.class, getClass().getClassLoader());
		_networkUtils = (Binding<NetworkUtils>) linker.requestBinding(
				"br.com.solvanex.android.utils.NetworkUtils",
				AlertUtils.class, getClass().getClassLoader());
		_threadUtils = (Binding<ThreadUtils>) linker.requestBinding(
				"br.com.solvanex.android.utils.concurrent.ThreadUtils",
				AlertUtils.class, getClass().getClassLoader());
		_chromeCustomization = (Binding<ChromeCustomization>) linker
				.requestBinding(
						"br.com.solvanex.android.chrome.ChromeCustomization",
						AlertUtils.class, getClass().getClassLoader());
		_fontUtils = (Binding<FontUtils>) linker.requestBinding(
				"br.com.solvanex.android.utils.FontUtils", AlertUtils.class,
				getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings,
			Set<Binding<?>> injectMembersBindings) {
		// All five are members dependencies, so getBindings is left untouched.
		injectMembersBindings.add(_preferencesService);
		injectMembersBindings.add(_networkUtils);
		injectMembersBindings.add(_threadUtils);
		injectMembersBindings.add(_chromeCustomization);
		injectMembersBindings.add(_fontUtils);
	}

	@Override
	public AlertUtils get() {
		AlertUtils result = new AlertUtils();
		// The fields are filled only after the constructor returns, so the AlertUtils constructor
		// cannot use them.
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(AlertUtils object) {
		// Direct assignment works because AlertUtils declares these fields package-private in this
		// same package.
		object._preferencesService = _preferencesService.get();
		object._networkUtils = _networkUtils.get();
		object._threadUtils = _threadUtils.get();
		object._chromeCustomization = _chromeCustomization.get();
		object._fontUtils = _fontUtils.get();
	}

}
