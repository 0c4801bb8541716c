/*
 * Dagger binding that builds the factory. attach resolves bindings for the background executor and
 * the extensibility helper; get passes the executor to the constructor and then injects the helper
 * field. attach must therefore run before get or injectMembers, or both binding fields are still
 * null.
 */
package br.com.solvanex.android.webview;

import br.com.solvanex.android.utils.ExtensibilityUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger Adapter for {@link DpsCordovaWebViewFactory}.
 */
public final class DpsCordovaWebViewFactory$$InjectAdapter extends Binding<DpsCordovaWebViewFactory> implements MembersInjector<DpsCordovaWebViewFactory>, Provider<DpsCordovaWebViewFactory> {
  private Binding<BackgroundExecutor> executorBinding;
  private Binding<ExtensibilityUtils> extensibilityUtilsBinding;

  public DpsCordovaWebViewFactory$$InjectAdapter() {
    // The true flag marks the binding as singleton, matching the factory's @Singleton annotation.
    super("br.com.solvanex.android.webview.DpsCordovaWebViewFactory", "members/br.com.solvanex.android.webview.DpsCordovaWebViewFactory", true, DpsCordovaWebViewFactory.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    executorBinding = (Binding<BackgroundExecutor>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.BackgroundExecutor", DpsCordovaWebViewFactory.class, getClass().getClassLoader());
    extensibilityUtilsBinding = (Binding<ExtensibilityUtils>) linker.requestBinding("br.com.solvanex.android.utils.ExtensibilityUtils", DpsCordovaWebViewFactory.class, getClass().getClassLoader());
  }

  /**
   * The executor is reported as a constructor dependency and the helper as a members-injection
   * dependency, which is how get and injectMembers consume them.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(executorBinding);
    injectMembersBindings.add(extensibilityUtilsBinding);
  }

  @Override public DpsCordovaWebViewFactory get() {
    DpsCordovaWebViewFactory result = new DpsCordovaWebViewFactory(executorBinding.get());
    // Field injection follows construction, so _extensibilityUtils is still null while the
    // constructor runs.
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(DpsCordovaWebViewFactory object) {
    object._extensibilityUtils = extensibilityUtilsBinding.get();
  }

}
