/*
 * Builds PersistenceManager for Dagger: attach fetches bindings for its two dependencies by key,
 * and get calls the no-argument constructor, then injectMembers to fill both fields. attach must
 * run before get or injectMembers.
 */
package br.com.solvanex.android.persistence;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PersistenceManager$$InjectAdapter extends Binding<PersistenceManager> implements MembersInjector<PersistenceManager>, Provider<PersistenceManager> {
  private Binding<ApplicationOpenHelper> _helper;
  private Binding<ModelObjectCache> _modelObjectCache;

  public PersistenceManager$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching the @Singleton annotation on
    // PersistenceManager.
    super("br.com.solvanex.android.persistence.PersistenceManager", "members/br.com.solvanex.android.persistence.PersistenceManager", true, PersistenceManager.class);
  }
  @Override
  public void attach(Linker linker) {
    _modelObjectCache = (Binding<ModelObjectCache>)linker.requestBinding("br.com.solvanex.android.persistence.ModelObjectCache", PersistenceManager.class, getClass().getClassLoader());
    _helper = (Binding<ApplicationOpenHelper>)linker.requestBinding("br.com.solvanex.android.persistence.ApplicationOpenHelper", PersistenceManager.class, getClass().getClassLoader());
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_modelObjectCache);
    injectMembersBindings.add(_helper);
  }
  @Override
  public PersistenceManager get() {
    PersistenceManager result = new PersistenceManager();
    injectMembers(result);
    return result;
  }
  @Override
  public void injectMembers(PersistenceManager object) {
    // Assigns package-private fields directly, which works only because this adapter sits in the
    // same package.
    object._modelObjectCache = _modelObjectCache.get();
    object._helper = _helper.get();
  }
}
