/*
 * Injects PurchaseOperation's purchasing and entitlement service fields. Its provide key is null,
 * so it only fills the members of an instance built elsewhere. attach must run before
 * injectMembers, because attach looks up the bindings that injectMembers reads.
 */
package br.com.solvanex.android.operation;

import br.com.solvanex.android.entitlement.EntitlementService;
import br.com.solvanex.android.purchasing.PurchasingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * This code is generated using Dagger's development tools.
 * Do not hand-edit.
 */
public final class PurchaseOperation$$InjectAdapter extends Binding<PurchaseOperation> implements MembersInjector<PurchaseOperation> {
  private Binding<PurchasingService> _purchasingService;
  private Binding<EntitlementService> _entitlementService;
  private Binding<Operation> supertype;

  public PurchaseOperation$$InjectAdapter() {
    super(null, "members/br.com.solvanex.android.operation.PurchaseOperation", false, PurchaseOperation.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _purchasingService = (Binding<PurchasingService>) linker.requestBinding("br.com.solvanex.android.purchasing.PurchasingService", PurchaseOperation.class, getClass().getClassLoader());
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("br.com.solvanex.android.entitlement.EntitlementService", PurchaseOperation.class, getClass().getClassLoader());
    // Binding for Operation's own members, so fields declared on the parent class also get
    // injected into a PurchaseOperation.
    supertype = (Binding<Operation>) linker.requestBinding("members/br.com.solvanex.android.operation.Operation", PurchaseOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are reported as member-injection dependencies so the linker resolves them before
    // any injection happens.
    injectMembersBindings.add(_purchasingService);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(PurchaseOperation object) {
    object._purchasingService = _purchasingService.get();
    object._entitlementService = _entitlementService.get();
    supertype.injectMembers(object);
  }
}
