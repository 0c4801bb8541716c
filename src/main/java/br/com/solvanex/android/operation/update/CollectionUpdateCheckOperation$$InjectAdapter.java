/*
 * Dagger members injector for CollectionUpdateCheckOperation. attach resolves two bindings, one
 * for CollectionDependencyHelper and one for the members of the EntityUpdateCheckOperation
 * supertype. getDependencies reports both bindings as members-injection dependencies.
 * injectMembers fills in _helper and then lets the supertype binding inject the inherited fields.
 * attach must run before injectMembers, because both bindings are null until then.
 */
package br.com.solvanex.android.operation.update;

import br.com.solvanex.android.operation.helpers.CollectionDependencyHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Is relying on {@link EntityUpdateCheckOperation$$InjectAdapter} to inject super type.
 *
 */
public final class CollectionUpdateCheckOperation$$InjectAdapter extends Binding<CollectionUpdateCheckOperation> implements MembersInjector<CollectionUpdateCheckOperation> {
  private Binding<CollectionDependencyHelper> _helper;
  private Binding<EntityUpdateCheckOperation> supertype;

  public CollectionUpdateCheckOperation$$InjectAdapter() {
    // The null provide key means this binding only injects members into an existing object and
    // never constructs one. The false argument marks it as not a singleton.
    super(null, "members/br.com.solvanex.android.operation.update.CollectionUpdateCheckOperation", false, CollectionUpdateCheckOperation.class);
  }

  @SuppressWarnings("unchecked")
  @Override 
  public void attach(Linker linker) {
    _helper = (Binding<CollectionDependencyHelper>)linker.requestBinding("br.com.solvanex.android.operation.helpers.CollectionDependencyHelper", CollectionUpdateCheckOperation.class, getClass().getClassLoader());
    // The supertype is requested by its members key. The trailing arguments let it resolve even
    // when the supertype has no injections of its own.
    supertype = (Binding<EntityUpdateCheckOperation>)linker.requestBinding("members/br.com.solvanex.android.operation.update.EntityUpdateCheckOperation", CollectionUpdateCheckOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings go into the members-injection set; nothing is added to getBindings.
    injectMembersBindings.add(_helper);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(CollectionUpdateCheckOperation object) {
    // The subclass field is set before the supertype injects its fields, so each binding needs to
    // have been attached first.
    object._helper = _helper.get();
    supertype.injectMembers(object);
  }
}
