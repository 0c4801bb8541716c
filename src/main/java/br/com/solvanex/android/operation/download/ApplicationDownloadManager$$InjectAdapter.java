/*
 * Dagger binding that constructs ApplicationDownloadManager. attach asks the linker for the
 * ThreadUtils, PinManager and OperationManager bindings by their type keys, and getDependencies
 * reports those three as the bindings this one needs. get then builds a new instance from their
 * current values.
 */
package br.com.solvanex.android.operation.download;

import br.com.solvanex.android.collectionview.pinning.PinManager;
import br.com.solvanex.android.operation.OperationManager;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ApplicationDownloadManager$$InjectAdapter extends Binding<ApplicationDownloadManager> implements Provider<ApplicationDownloadManager> {
  private Binding<ThreadUtils> threadUtils;
  private Binding<PinManager> pinManager;
  private Binding<OperationManager> operationManager;

  public ApplicationDownloadManager$$InjectAdapter() {
    // The first key is the provide key and the second the members-injection key; the true flag
    // marks the binding as a singleton.
    super("br.com.solvanex.android.operation.download.ApplicationDownloadManager", "members/br.com.solvanex.android.operation.download.ApplicationDownloadManager", true, ApplicationDownloadManager.class);
  }

  @Override
  public void attach(Linker linker) {
    threadUtils = (Binding<ThreadUtils>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.ThreadUtils", ApplicationDownloadManager.class, getClass().getClassLoader());
    pinManager = (Binding<PinManager>) linker.requestBinding("br.com.solvanex.android.collectionview.pinning.PinManager", ApplicationDownloadManager.class, getClass().getClassLoader());
    operationManager = (Binding<OperationManager>) linker.requestBinding("br.com.solvanex.android.operation.OperationManager", ApplicationDownloadManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(threadUtils);
    getBindings.add(pinManager);
    getBindings.add(operationManager);
  }

  @Override
  public ApplicationDownloadManager get() {
    // attach must run before get, since the three binding fields stay null until then.
    ApplicationDownloadManager result = new ApplicationDownloadManager(threadUtils.get(), pinManager.get(), operationManager.get());
    return result;
  }

}
