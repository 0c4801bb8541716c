/*
 * Dagger members-injection binding that fills the eight @Inject fields of MeteringDwellManager.
 * attach asks the linker for one binding per field type, keyed by its fully qualified class name.
 * getDependencies reports those bindings as members-injection dependencies, and injectMembers
 * copies each binding's value into the matching field. attach must run before the other two
 * methods, because the binding fields stay null until it does.
 */
package br.com.solvanex.android.collectionview.paywall;

import br.com.solvanex.android.analytics.ArticleEvents;
import br.com.solvanex.android.chrome.ChromeCustomization;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.entitlement.EntitlementService;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.FontUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class MeteringDwellManager$$InjectAdapter extends Binding<MeteringDwellManager> implements MembersInjector<MeteringDwellManager>
{

	@Override
	public void attach(Linker linker)
	{
		// The adapter's own class loader is passed with each key so the linker can load the
		// binding for that type.
		_executor = (Binding<BackgroundExecutor>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.BackgroundExecutor", MeteringDwellManager.class, getClass().getClassLoader());
		_entitlementService = (Binding<EntitlementService>) linker.requestBinding("br.com.solvanex.android.entitlement.EntitlementService", MeteringDwellManager.class, getClass().getClassLoader());
		_deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("br.com.solvanex.android.utils.DeviceUtils", MeteringDwellManager.class, getClass().getClassLoader());
		_settingsService = (Binding<SettingsService>) linker.requestBinding("br.com.solvanex.android.configuration.SettingsService", MeteringDwellManager.class, getClass().getClassLoader());
		_threadUtils = (Binding<ThreadUtils>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.ThreadUtils", MeteringDwellManager.class, getClass().getClassLoader());
		_articleEvents = (Binding<ArticleEvents>) linker.requestBinding("br.com.solvanex.android.analytics.ArticleEvents", MeteringDwellManager.class, getClass().getClassLoader());
		_chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("br.com.solvanex.android.chrome.ChromeCustomization", MeteringDwellManager.class, getClass().getClassLoader());
		_fontUtils = (Binding<FontUtils>) linker.requestBinding("br.com.solvanex.android.utils.FontUtils", MeteringDwellManager.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		// All eight bindings go into the members-injection set and none into getBindings, since
		// the target is filled through its fields and is not built by this adapter.
		injectMembersBindings.add(_executor);
		injectMembersBindings.add(_entitlementService);
		injectMembersBindings.add(_deviceUtils);
		injectMembersBindings.add(_settingsService);
		injectMembersBindings.add(_threadUtils);
		injectMembersBindings.add(_articleEvents);
		injectMembersBindings.add(_chromeCustomization);
		injectMembersBindings.add(_fontUtils);
	}

	@Override
	public void injectMembers(MeteringDwellManager object)
	{
		// Each get() returns whatever the bound provider yields at call time; the assignments do
		// not depend on one another, so their order carries no meaning.
		object._executor = _executor.get();
		object._entitlementService = _entitlementService.get();
		object._deviceUtils = _deviceUtils.get();
		object._settingsService = _settingsService.get();
		object._threadUtils = _threadUtils.get();
		object._articleEvents = _articleEvents.get();
		object._chromeCustomization = _chromeCustomization.get();
		object._fontUtils = _fontUtils.get();
	}

	private Binding<BackgroundExecutor> _executor;
	private Binding<EntitlementService> _entitlementService;
	private Binding<DeviceUtils> _deviceUtils;
	private Binding<SettingsService> _settingsService;
	private Binding<ThreadUtils> _threadUtils;
	private Binding<ArticleEvents> _articleEvents;
	private Binding<ChromeCustomization> _chromeCustomization;
	private Binding<FontUtils> _fontUtils;

	public MeteringDwellManager$$InjectAdapter()
	{
		// The null provide key and the "members/" key make this a members-only binding, and false
		// marks it as not a singleton.
		super(null, "members/br.com.solvanex.android.collectionview.paywall.MeteringDwellManager", false, MeteringDwellManager.class);
	}
}
