/*
 * Member injector for RefreshOffersOperation: attach asks the linker for the EntitlementService
 * binding and for the members binding of Operation, and getDependencies reports both to the graph.
 * injectMembers then sets the service field and hands the same object to the Operation injector so
 * inherited fields get filled. The null provide key passed to the superclass gives Dagger no way
 * to construct this class, so callers create it with its content element and only inject members.
 */
package br.com.solvanex.android.operation;

import br.com.solvanex.android.entitlement.EntitlementService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class RefreshOffersOperation$$InjectAdapter extends Binding<RefreshOffersOperation> implements MembersInjector<RefreshOffersOperation> {
  /**
   * Resolved in attach, so injectMembers must not run before attach or this is still null.
   */
  private Binding<EntitlementService> _entitlementService;
  private Binding<Operation> supertype;

  public RefreshOffersOperation$$InjectAdapter() {
    super(null, "members/br.com.solvanex.android.operation.RefreshOffersOperation", false, RefreshOffersOperation.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("br.com.solvanex.android.entitlement.EntitlementService", RefreshOffersOperation.class, getClass().getClassLoader());
    // The supertype's members binding is requested with two extra flags, unlike the plain request
    // above, so Operation's own injected fields are handled by its own injector.
    supertype = (Binding<Operation>) linker.requestBinding("members/br.com.solvanex.android.operation.Operation", RefreshOffersOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(RefreshOffersOperation object) {
    // The subclass field is set first and the Operation fields second; each is independent, so the
    // order only matters if Operation's injection reads the service.
    object._entitlementService = _entitlementService.get();
    supertype.injectMembers(object);
  }

}
