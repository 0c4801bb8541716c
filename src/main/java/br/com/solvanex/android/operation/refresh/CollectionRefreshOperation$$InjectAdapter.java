package br.com.solvanex.android.operation.refresh;

import br.com.solvanex.android.operation.helpers.CollectionDependencyHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link Binding} implementation for {@link CollectionRefreshOperation}.
 * 
 * This class is responsible for retrieving references to a {@link CollectionRefreshOperation}'s 
 * dependencies (using {@code Object#get()}) and using them to satisfy {@code @Inject} annotations.
 */
public final class CollectionRefreshOperation$$InjectAdapter extends Binding<CollectionRefreshOperation>
    implements MembersInjector<CollectionRefreshOperation> {
  private Binding<CollectionDependencyHelper> _helper;

  private Binding<EntityRefreshOperation> supertype;

  public CollectionRefreshOperation$$InjectAdapter() {
    // The "members/" key with no provide key means this binding only fills fields of an existing
    // instance. The operation is always constructed with a Collection, so it is never built
    // through injection.
    super(null, "members/br.com.solvanex.android.operation.refresh.CollectionRefreshOperation", false, CollectionRefreshOperation.class);
  }

  /**
   * Gets the injection bindings for this type.
   */
  @Override
  public void attach(Linker linker) {
    _helper = (Binding<CollectionDependencyHelper>) linker.requestBinding("br.com.solvanex.android.operation.helpers.CollectionDependencyHelper", CollectionRefreshOperation.class, getClass().getClassLoader());
    // The supertype binding covers the @Inject fields inherited from EntityRefreshOperation, which
    // this adapter does not assign itself.
    supertype = (Binding<EntityRefreshOperation>) linker.requestBinding("members/br.com.solvanex.android.operation.refresh.EntityRefreshOperation", CollectionRefreshOperation.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Adds the bindings this type depends on.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_helper);
    injectMembersBindings.add(supertype);
  }

  /**
   * Performs member injection, including the members of the supertype.
   * 
   * @param object subject of the injection.
   */
  @Override
  public void injectMembers(CollectionRefreshOperation object) {
    // This class's own field is set first, then the inherited ones. All of them must be set before
    // the operation runs, because processDependencies reads _helper.
    object._helper = _helper.get();
    supertype.injectMembers(object);
  }

}
