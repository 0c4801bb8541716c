/*
 * Dagger binding that builds ActivityLifecycleService through its constructor. attach asks the
 * linker for the MainApplication and SignalFactory bindings. getDependencies reports both as
 * provision dependencies, and get passes their current values to the constructor. attach has to
 * run before get, because both binding fields stay null until then.
 */
package br.com.solvanex.android.utils;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ActivityLifecycleService$$InjectAdapter extends Binding<ActivityLifecycleService>
		implements
			Provider<ActivityLifecycleService> {

	private Binding<MainApplication> app;
	private Binding<SignalFactory> signalFactory;

	public ActivityLifecycleService$$InjectAdapter() {
		// The third argument marks the binding as singleton-scoped, and the class is passed as the
		// requirer of its keys.
		super(
				"br.com.solvanex.android.utils.ActivityLifecycleService",
				"members/br.com.solvanex.android.utils.ActivityLifecycleService",
				true, ActivityLifecycleService.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		app = (Binding<MainApplication>) linker.requestBinding(
				"br.com.solvanex.android.MainApplication",
				ActivityLifecycleService.class, getClass().getClassLoader());
		signalFactory = (Binding<SignalFactory>) linker.requestBinding(
				"br.com.solvanex.android.signal.SignalFactory",
				ActivityLifecycleService.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings,
			Set<Binding<?>> injectMembersBindings) {
		// Both go into getBindings rather than injectMembersBindings because they feed the
		// constructor, not fields.
		getBindings.add(app);
		getBindings.add(signalFactory);
	}

	@Override
	public ActivityLifecycleService get() {
		// Every call runs the constructor again, which registers one more lifecycle listener on
		// the application.
		ActivityLifecycleService result = new ActivityLifecycleService(app.get(), signalFactory.get());
		return result;
	}

}
