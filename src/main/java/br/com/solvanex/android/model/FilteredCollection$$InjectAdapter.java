/*
 * Dagger member injector for FilteredCollection. attach resolves bindings for DatabaseUtils and
 * for Collection's own members. getDependencies reports both as member-injection dependencies.
 * injectMembers fills _databaseUtils, then lets the Collection binding inject the inherited
 * fields.
 */
package br.com.solvanex.android.model;

import br.com.solvanex.android.utils.DatabaseUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class FilteredCollection$$InjectAdapter
    extends Binding<FilteredCollection>
    implements MembersInjector<FilteredCollection> {
  private Binding<DatabaseUtils> _databaseUtils;
  private Binding<Collection> supertype;

  public FilteredCollection$$InjectAdapter() {
    // The provide key is null and only a members/ key is given, so this binding injects fields
    // into an existing instance and never constructs one.
    super(null, "members/br.com.solvanex.android.model.FilteredCollection", false,
        FilteredCollection.class);
  }

  @Override public void attach(Linker linker) {
    _databaseUtils =
        (Binding<DatabaseUtils>)linker.requestBinding(
            "br.com.solvanex.android.utils.DatabaseUtils", FilteredCollection.class,
            getClass().getClassLoader());
    supertype =
        (Binding<Collection>)linker.requestBinding(
            "members/br.com.solvanex.android.model.Collection", FilteredCollection.class,
            getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_databaseUtils);
    injectMembersBindings.add(supertype);
  }

  @Override public void injectMembers(FilteredCollection object) {
    object._databaseUtils = _databaseUtils.get();
    supertype.injectMembers(object);
  }
}
