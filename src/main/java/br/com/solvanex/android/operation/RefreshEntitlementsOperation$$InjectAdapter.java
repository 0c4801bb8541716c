/*
 * Fills RefreshEntitlementsOperation's injected entitlement and logging service fields on an
 * existing instance. The null provide key means the framework only injects members and never
 * constructs the operation itself. attach looks up the three bindings by key, getDependencies
 * reports them as member dependencies, and injectMembers reads them. attach must therefore come
 * first.
 */
package br.com.solvanex.android.operation;

import br.com.solvanex.android.entitlement.EntitlementService;
import br.com.solvanex.android.logging.LoggingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * This code is generated using Dagger's development tools.
 * Do not hand-edit.
 */
public final class RefreshEntitlementsOperation$$InjectAdapter extends Binding<RefreshEntitlementsOperation> implements MembersInjector<RefreshEntitlementsOperation> {
  private Binding<EntitlementService> _entitlementService;
  private Binding<LoggingService> _loggingService;
  private Binding<Operation> supertype;

  public RefreshEntitlementsOperation$$InjectAdapter() {
    super(null, "members/br.com.solvanex.android.operation.RefreshEntitlementsOperation", false, RefreshEntitlementsOperation.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("br.com.solvanex.android.entitlement.EntitlementService", RefreshEntitlementsOperation.class, getClass().getClassLoader());
    _loggingService = (Binding<LoggingService>) linker.requestBinding("br.com.solvanex.android.logging.LoggingService", RefreshEntitlementsOperation.class, getClass().getClassLoader());
    // Binding for the parent Operation's members, used to inject the fields that Operation
    // declares.
    supertype = (Binding<Operation>) linker.requestBinding("members/br.com.solvanex.android.operation.Operation", RefreshEntitlementsOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed under member injection only, since nothing is passed to a constructor.
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_loggingService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(RefreshEntitlementsOperation object) {
    // Assigns the two service fields, then chains to the parent's injection. Calling this before
    // attach would dereference the still-null binding fields.
    object._entitlementService = _entitlementService.get();
    object._loggingService = _loggingService.get();
    supertype.injectMembers(object);
  }
}
