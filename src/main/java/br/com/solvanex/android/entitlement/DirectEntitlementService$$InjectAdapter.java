/*
 * Supplies DirectEntitlementService instances to the Dagger object graph and fills their five
 * injected fields. The linker first calls attach to look up a binding for each dependency.
 * getDependencies then reports those bindings so the graph can check and link them. After that,
 * get builds a service with the no-argument constructor and passes it to injectMembers, which
 * copies each binding's value into the matching field. The adapter writes the service's
 * package-private fields directly, so it must stay in the same package.
 */
package br.com.solvanex.android.entitlement;

import br.com.solvanex.android.analytics.AnalyticsTracker;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder} of {@code DirectEntitlementService}.
 *
 */
public final class DirectEntitlementService$$InjectAdapter extends Binding<DirectEntitlementService>
	implements MembersInjector<DirectEntitlementService>,
		Provider<DirectEntitlementService>
{
	/**
	 * Each binding is null until attach runs, so get and injectMembers must not be called before
	 * linking.
	 */
	private Binding<HttpUtils> _httpUtils;
	private Binding<SettingsService> _settingsService;
	private Binding<DeviceUtils> _deviceUtils;
	private Binding<DirectEntitlementParser> _xmlParser;
	private Binding<AnalyticsTracker> _analyticsTracker;

	/**
	 * Create a new {@code DirectEntitlementService$$InjectAdapter}.
	 */
	public DirectEntitlementService$$InjectAdapter()
	{
		// Registers the provide key and the members key for the class, and marks it as a singleton
		// so the graph reuses one instance.
		super("br.com.solvanex.android.entitlement.DirectEntitlementService",
			"members/br.com.solvanex.android.entitlement.DirectEntitlementService",
			true, DirectEntitlementService.class);
	}

	/**
	 * Linker binds adapters
	 * @param linker Linker supplied to this BindingAdapter
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void attach(final Linker linker)
	{

		// Every lookup names the service class as the requester, so the linker can say which class
		// needed a missing binding.
		this._httpUtils = (Binding<HttpUtils>) linker.requestBinding("br.com.solvanex.android.utils.HttpUtils",
			DirectEntitlementService.class, getClass().getClassLoader());
		this._settingsService = (Binding<SettingsService>) linker.requestBinding("br.com.solvanex.android.configuration.SettingsService",
			DirectEntitlementService.class, getClass().getClassLoader());
		this._deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("br.com.solvanex.android.utils.DeviceUtils",
			DirectEntitlementService.class, getClass().getClassLoader());
		this._xmlParser = (Binding<DirectEntitlementParser>) linker.requestBinding("br.com.solvanex.android.entitlement.DirectEntitlementParser",
			DirectEntitlementService.class, getClass().getClassLoader());
		this._analyticsTracker = (Binding<AnalyticsTracker>) linker.requestBinding("br.com.solvanex.android.analytics.AnalyticsTracker",
			DirectEntitlementService.class, getClass().getClassLoader());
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
		// All five dependencies go into the members set and none into the get set, because the
		// constructor takes no arguments and only fields are injected.
		injectMembersBindings.add(this._httpUtils);
		injectMembersBindings.add(this._settingsService);
		injectMembersBindings.add(this._deviceUtils);
		injectMembersBindings.add(this._xmlParser);
		injectMembersBindings.add(this._analyticsTracker);
	}

	/**
	 * Creates a new instance of DirectEntitlementService and injects it's
	 * fields
	 */
	@Override
	public DirectEntitlementService get()
	{
		// The constructor does nothing, so the object is usable only after injectMembers has
		// filled its fields.
		final DirectEntitlementService result = new DirectEntitlementService();
		injectMembers(result);
		return result;
	}

	/**
	 * Injects the members into something already created.
	 * @param object Instance of DirectEntitlementService
	 */
	@Override
	public void injectMembers(final DirectEntitlementService object)
	{
		// Each get() returns the dependency as its own binding provides it; for example, the
		// parser comes from its singleton binding.
		object._httpUtils = this._httpUtils.get();
		object._settingsService = this._settingsService.get();
		object._deviceUtils = this._deviceUtils.get();
		object._xmlParser = this._xmlParser.get();
		object._analyticsTracker = this._analyticsTracker.get();
	}
}
