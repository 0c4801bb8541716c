/*
 * Supplies CollectionFragment instances to the Dagger 1 object graph and fills their injected
 * fields. attach must run first: it asks the Linker for one Binding per dependency type.
 * getDependencies then reports those bindings so the graph can resolve them. Finally get or
 * injectMembers reads a value from each binding and writes it into the fragment. The fragment is
 * built with its no-argument constructor, so every dependency arrives by field injection.
 */
package br.com.solvanex.android.collectionview;

import br.com.solvanex.android.chrome.ChromeCustomization;
import br.com.solvanex.android.collectionview.controller.CollectionViewUtils;
import br.com.solvanex.android.collectionview.controller.ViewControllerFactory;
import br.com.solvanex.android.collectionview.pinning.PinManager;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;
import br.com.solvanex.android.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class CollectionFragment$$InjectAdapter extends Binding<CollectionFragment> implements MembersInjector<CollectionFragment>, Provider<CollectionFragment> {
  private Binding<ViewControllerFactory> _controllerFactory;
  private Binding<CollectionViewUtils> _collectionViewUtils;
  private Binding<SignalFactory> _signalFactory;
  private Binding<ChromeCustomization> _chromeCustomization;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<BackgroundExecutor> _executor;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<ViewFactory> _viewFactory;
  private Binding<PinManager> _pinManager;

  public CollectionFragment$$InjectAdapter() {
    // The first key is the provider key and the second is the members-injection key, both built
    // from the fragment's fully qualified name. The false flag leaves the binding unscoped.
    super("br.com.solvanex.android.collectionview.CollectionFragment", "members/br.com.solvanex.android.collectionview.CollectionFragment", false, CollectionFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each lookup uses the dependency's fully qualified class name as its key, so renaming or
    // moving one of these types without changing its string breaks resolution.
    // CollectionFragment.class is recorded as the requester, and the cast is unchecked.
    _controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding("br.com.solvanex.android.collectionview.controller.ViewControllerFactory", CollectionFragment.class, getClass().getClassLoader());
    _collectionViewUtils = (Binding<CollectionViewUtils>) linker.requestBinding("br.com.solvanex.android.collectionview.controller.CollectionViewUtils", CollectionFragment.class, getClass().getClassLoader());
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("br.com.solvanex.android.signal.SignalFactory", CollectionFragment.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("br.com.solvanex.android.chrome.ChromeCustomization", CollectionFragment.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("br.com.solvanex.android.utils.DeviceUtils", CollectionFragment.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.BackgroundExecutor", CollectionFragment.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.ThreadUtils", CollectionFragment.class, getClass().getClassLoader());
    _viewFactory = (Binding<ViewFactory>) linker.requestBinding("br.com.solvanex.android.utils.factories.ViewFactory", CollectionFragment.class, getClass().getClassLoader());
    _pinManager = (Binding<PinManager>) linker.requestBinding("br.com.solvanex.android.collectionview.pinning.PinManager", CollectionFragment.class, getClass().getClassLoader());
  }

  /**
   * All nine bindings go into injectMembersBindings and none into getBindings, because the
   * fragment's constructor takes no injected arguments.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_controllerFactory);
    injectMembersBindings.add(_collectionViewUtils);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_chromeCustomization);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_viewFactory);
    injectMembersBindings.add(_pinManager);
  }

  /**
   * Builds a new fragment on every call, then injects it. The caller owns the returned instance.
   */
  @Override
  public CollectionFragment get() {
    CollectionFragment result = new CollectionFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Assigns the fields directly, so these fields of CollectionFragment cannot be private. If
   * attach has not run, each binding field is still null and the first assignment throws
   * NullPointerException.
   */
  @Override
  public void injectMembers(CollectionFragment object) {
    object._controllerFactory = _controllerFactory.get();
    object._collectionViewUtils = _collectionViewUtils.get();
    object._signalFactory = _signalFactory.get();
    object._chromeCustomization = _chromeCustomization.get();
    object._deviceUtils = _deviceUtils.get();
    object._executor = _executor.get();
    object._threadUtils = _threadUtils.get();
    object._viewFactory = _viewFactory.get();
    object._pinManager = _pinManager.get();
  }
}
