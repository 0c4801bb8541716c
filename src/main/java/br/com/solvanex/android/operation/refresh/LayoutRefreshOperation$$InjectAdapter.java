package br.com.solvanex.android.operation.refresh;

import br.com.solvanex.android.model.factory.EntityFactory;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link Binding} implementation for {@link LayoutRefreshOperation}.
 * 
 * This class is responsible for retrieving references to a {@link LayoutRefreshOperation}'s 
 * dependencies (using {@code Object#get()}) and using them to satisfy {@code @Inject} annotations.
 */
public final class LayoutRefreshOperation$$InjectAdapter extends Binding<LayoutRefreshOperation>
    implements MembersInjector<LayoutRefreshOperation> {
  /**
   * Binds this subclass's own _entityFactory field; the superclass field with the same name is
   * bound through the supertype.
   */
  private Binding<EntityFactory> _entityFactory;
  private Binding<BackgroundExecutor> _executor;

  private Binding<EntityRefreshOperation> supertype;

  /**
   * A members-only key: the Layout constructor argument means instances are never built by
   * injection.
   */
  public LayoutRefreshOperation$$InjectAdapter() {
    super(null, "members/br.com.solvanex.android.operation.refresh.LayoutRefreshOperation", false, LayoutRefreshOperation.class);
  }

  /**
   * Gets the injection bindings for this type.
   */
  @Override
  public void attach(Linker linker) {
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("br.com.solvanex.android.model.factory.EntityFactory", LayoutRefreshOperation.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.BackgroundExecutor", LayoutRefreshOperation.class, getClass().getClassLoader());
    // Covers every field inherited from EntityRefreshOperation, including its own _entityFactory.
    supertype = (Binding<EntityRefreshOperation>) linker.requestBinding("members/br.com.solvanex.android.operation.refresh.EntityRefreshOperation", LayoutRefreshOperation.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Adds the bindings this type depends on.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // These fields must all be resolved before injection, because processDependencies uses both
    // the factory and the executor.
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(supertype);
  }

  /**
   * Performs member injection, including the members of the supertype.
   * 
   * @param object subject of the injection.
   */
  @Override
  public void injectMembers(LayoutRefreshOperation object) {
    // Sets only the subclass fields. The supertype call then sets the inherited ones, so both
    // _entityFactory fields end up assigned.
    object._entityFactory = _entityFactory.get();
    object._executor = _executor.get();
    supertype.injectMembers(object);
  }

}
