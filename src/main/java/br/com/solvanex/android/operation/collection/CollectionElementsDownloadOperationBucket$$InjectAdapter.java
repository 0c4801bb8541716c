/*
 * Member injector for CollectionElementsDownloadOperationBucket: attach requests the
 * OperationFactory binding and OperationBucket's members binding, and getDependencies lists both.
 * injectMembers sets the factory and then runs the OperationBucket injector on the same object.
 * Because the provide key is null, Dagger never constructs the bucket; it is created with its
 * collection element and filtered collection, then injected. The factory must be present before
 * the bucket's items submit work, since each item calls it.
 */
package br.com.solvanex.android.operation.collection;

import br.com.solvanex.android.operation.OperationBucket;
import br.com.solvanex.android.operation.OperationFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class CollectionElementsDownloadOperationBucket$$InjectAdapter extends Binding<CollectionElementsDownloadOperationBucket> implements MembersInjector<CollectionElementsDownloadOperationBucket> {
  /**
   * Assigned in attach and read in injectMembers, so attach has to come first.
   */
  private Binding<OperationFactory> _operationFactory;
  private Binding<OperationBucket> supertype;

  public CollectionElementsDownloadOperationBucket$$InjectAdapter() {
    super(null, "members/br.com.solvanex.android.operation.collection.CollectionElementsDownloadOperationBucket", false, CollectionElementsDownloadOperationBucket.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("br.com.solvanex.android.operation.OperationFactory", CollectionElementsDownloadOperationBucket.class, getClass().getClassLoader());
    // Pointing at OperationBucket rather than Operation makes fields declared on the bucket base
    // class receive injection too.
    supertype = (Binding<OperationBucket>) linker.requestBinding("members/br.com.solvanex.android.operation.OperationBucket", CollectionElementsDownloadOperationBucket.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(CollectionElementsDownloadOperationBucket object) {
    object._operationFactory = _operationFactory.get();
    // Own field first, then the inherited ones.
    supertype.injectMembers(object);
  }

}
