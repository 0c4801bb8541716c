/*
 * Dagger binding that builds ArticleSharedResource instances and fills their injected members.
 * attach must run before get or injectMembers, because both use the supertype binding it requests.
 * The class declares no injected instance fields of its own, so member injection is delegated
 * entirely to DynamicContentSharedResource's members binding.
 */
package br.com.solvanex.android.model.joins;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ArticleSharedResource$$InjectAdapter extends Binding<ArticleSharedResource> implements Provider<ArticleSharedResource>, MembersInjector<ArticleSharedResource> {
  private Binding<DynamicContentSharedResource> supertype;

  public ArticleSharedResource$$InjectAdapter() {
    super("br.com.solvanex.android.model.joins.ArticleSharedResource", "members/br.com.solvanex.android.model.joins.ArticleSharedResource", false, ArticleSharedResource.class);
  }

  @Override
  public void attach(Linker linker) {
    // Requested by its members key, so it injects fields into an existing object without
    // constructing a DynamicContentSharedResource.
    supertype = (Binding<DynamicContentSharedResource>) linker.requestBinding("members/br.com.solvanex.android.model.joins.DynamicContentSharedResource", ArticleSharedResource.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(supertype);
  }

  @Override
  public ArticleSharedResource get() {
    ArticleSharedResource result = new ArticleSharedResource();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ArticleSharedResource object) {
    supertype.injectMembers(object);
  }

}
