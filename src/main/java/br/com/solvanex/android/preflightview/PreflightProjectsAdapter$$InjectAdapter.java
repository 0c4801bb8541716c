/*
 * Injects the adapter's four service fields from the object graph; it only fills fields and never
 * constructs an adapter. attach looks up each dependency's binding by its fully qualified class
 * name, getDependencies reports those bindings to the graph, and injectMembers copies each
 * binding's current value into the matching package-visible field. attach must run before
 * injectMembers, because until then every binding field is null and injectMembers would fail on
 * the first get().
 */
package br.com.solvanex.android.preflightview;

import br.com.solvanex.android.entitlement.EntitlementService;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.PreferencesService;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class PreflightProjectsAdapter$$InjectAdapter extends Binding<PreflightProjectsAdapter> implements MembersInjector<PreflightProjectsAdapter> {
  private Binding<PreferencesService> _preferencesService;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<EntitlementService> _entitlementService;

  public PreflightProjectsAdapter$$InjectAdapter() {
    // A null provide key with a "members/" key registers this binding only for member injection,
    // so the graph cannot hand out adapters, only fill existing ones; false marks it as not a
    // singleton.
    super(null, "members/br.com.solvanex.android.preflightview.PreflightProjectsAdapter", false, br.com.solvanex.android.preflightview.PreflightProjectsAdapter.class);
  }

  @Override
  public void attach(Linker linker) {
    // The adapter class is passed as the requester so a missing binding can be reported against
    // it, and this class's loader is used to resolve the named type.
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("br.com.solvanex.android.utils.PreferencesService", br.com.solvanex.android.preflightview.PreflightProjectsAdapter.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.ThreadUtils", br.com.solvanex.android.preflightview.PreflightProjectsAdapter.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("br.com.solvanex.android.utils.DeviceUtils", br.com.solvanex.android.preflightview.PreflightProjectsAdapter.class, getClass().getClassLoader());
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("br.com.solvanex.android.entitlement.EntitlementService", br.com.solvanex.android.preflightview.PreflightProjectsAdapter.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the members-injection set is filled, since every dependency goes into a field and none
    // into a constructor argument.
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_entitlementService);
  }

  @Override
  public void injectMembers(br.com.solvanex.android.preflightview.PreflightProjectsAdapter object) {
    // Each get() yields whatever instance the dependency's own binding gives, shared or new
    // according to how that binding is scoped.
    object._preferencesService = _preferencesService.get();
    object._threadUtils = _threadUtils.get();
    object._deviceUtils = _deviceUtils.get();
    object._entitlementService = _entitlementService.get();
  }
}
