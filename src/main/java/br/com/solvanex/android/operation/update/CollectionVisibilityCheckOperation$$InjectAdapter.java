/*
 * Dagger members injector for CollectionVisibilityCheckOperation. attach obtains bindings for
 * EntitlementService and for the EntityUpdateCheckOperation supertype's members. getDependencies
 * lists both bindings for members injection. injectMembers sets _entitlementService and then
 * delegates the inherited fields to the supertype binding. Both bindings stay null until attach
 * has been called.
 */
package br.com.solvanex.android.operation.update;

import br.com.solvanex.android.entitlement.EntitlementService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Is relying on {@link EntityUpdateCheckOperation$$InjectAdapter} to inject super type.
 *
 */
public final class CollectionVisibilityCheckOperation$$InjectAdapter extends Binding<CollectionVisibilityCheckOperation> implements MembersInjector<CollectionVisibilityCheckOperation> {
  private Binding<EntitlementService> _entitlementService;
  private Binding<EntityUpdateCheckOperation> supertype;

  public CollectionVisibilityCheckOperation$$InjectAdapter() {
    // The null provide key makes this a members-only binding that never constructs the operation.
    // The false argument means it is not a singleton.
    super(null, "members/br.com.solvanex.android.operation.update.CollectionVisibilityCheckOperation", false, CollectionVisibilityCheckOperation.class);
  }

  @SuppressWarnings("unchecked")
  @Override 
  public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>)linker.requestBinding("br.com.solvanex.android.entitlement.EntitlementService", CollectionVisibilityCheckOperation.class, getClass().getClassLoader());
    // The supertype is looked up by its members key, with the trailing flags allowing it to
    // resolve without injections of its own.
    supertype = (Binding<EntityUpdateCheckOperation>)linker.requestBinding("members/br.com.solvanex.android.operation.update.EntityUpdateCheckOperation", CollectionVisibilityCheckOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entitlementService);
    // Nothing is added to getBindings; both dependencies are needed only when members are
    // injected.
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(CollectionVisibilityCheckOperation object) {
    // Own field first, then the supertype's fields through its binding.
    object._entitlementService = _entitlementService.get();
    supertype.injectMembers(object);
  }
}
