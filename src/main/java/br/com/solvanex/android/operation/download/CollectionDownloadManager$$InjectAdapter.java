/*
 * Links and injects the dependencies of CollectionDownloadManager through Dagger's Linker. attach
 * must run before injectMembers, because the four bindings stay null until it resolves them.
 * injectMembers fills three fields and then hands the same object to the superclass's members
 * binding.
 */
package br.com.solvanex.android.operation.download;

import br.com.solvanex.android.operation.OperationFactory;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class CollectionDownloadManager$$InjectAdapter extends Binding<CollectionDownloadManager> implements MembersInjector<CollectionDownloadManager> {
  private Binding<OperationFactory> _operationFactory;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<BackgroundExecutor> _executor;
  private Binding<AbstractEntityDownloadManager> supertype;

  public CollectionDownloadManager$$InjectAdapter() {
    // The "members/" key with no provides key means this binding only injects fields into an
    // existing instance; the false flag marks it as not a singleton.
    super(null, "members/br.com.solvanex.android.operation.download.CollectionDownloadManager", false, CollectionDownloadManager.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("br.com.solvanex.android.operation.OperationFactory", CollectionDownloadManager.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.ThreadUtils", CollectionDownloadManager.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.BackgroundExecutor", CollectionDownloadManager.class, getClass().getClassLoader());
    // This requests the members-injection binding of AbstractEntityDownloadManager, so its
    // inherited fields are filled by its own adapter rather than here.
    supertype = (Binding<AbstractEntityDownloadManager>) linker.requestBinding("members/br.com.solvanex.android.operation.download.AbstractEntityDownloadManager", CollectionDownloadManager.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four bindings are reported as members-injection dependencies and none as get
    // dependencies, because no constructor is injected here.
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(CollectionDownloadManager object) {
    object._operationFactory = _operationFactory.get();
    object._threadUtils = _threadUtils.get();
    object._executor = _executor.get();
    // The superclass members are injected after this class's own fields.
    supertype.injectMembers(object);
  }
}
