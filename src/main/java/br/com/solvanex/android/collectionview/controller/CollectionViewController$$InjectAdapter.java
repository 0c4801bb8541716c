/*
 * A members-injection binding for CollectionViewController, used by the Dagger object graph. The
 * constructor registers the binding under a members key. attach then asks the Linker for a binding
 * for each dependency. getDependencies reports those bindings so the graph can be checked.
 * injectMembers copies one instance from each binding into the matching controller field. attach
 * must run before the other two methods, because until then every binding field is null. Each
 * target field must be visible from this package for the direct assignments to compile.
 */
package br.com.solvanex.android.collectionview.controller;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for fields and methods annotated for members injection.
 */
public final class CollectionViewController$$InjectAdapter extends Binding<CollectionViewController> implements MembersInjector<CollectionViewController> {

  /**
   * Each of these fields is null until attach runs. Each holds the binding for exactly one
   * injected controller field of the same name.
   */
  private Binding<br.com.solvanex.android.utils.concurrent.BackgroundExecutor> _executor;
  private Binding<br.com.solvanex.android.model.factory.EntityFactory> _entityFactory;
  private Binding<br.com.solvanex.android.utils.factories.ViewFactory> _viewFactory;
  private Binding<br.com.solvanex.android.collectionview.controller.ViewControllerFactory> _controllerFactory;
  private Binding<br.com.solvanex.android.content.MemoryManager> _memoryManager;
  private Binding<br.com.solvanex.android.utils.concurrent.ThreadUtils> _threadUtils;
  private Binding<br.com.solvanex.android.content.MediaPlaybackManager> _mediaManager;
  private Binding<br.com.solvanex.android.placeholder.peekaboo.PeekabooManager> _peekabooManager;
  private Binding<br.com.solvanex.android.utils.NetworkUtils> _networkUtils;
  private Binding<br.com.solvanex.android.entitlement.EntitlementService> _entitlementService;
  private Binding<br.com.solvanex.android.collectionview.controller.CollectionViewUtils> _collectionViewUtils;
  private Binding<br.com.solvanex.android.operation.download.ApplicationDownloadManager> _applicationDownloadManager;
  private Binding<br.com.solvanex.android.auth.AuthenticationModel> _authenticationModel;
  private Binding<br.com.solvanex.android.webview.DpsCordovaWebViewFactory> _webViewFactory;
  private Binding<br.com.solvanex.android.collectionview.pinning.PinManager> _pinManager;
  private Binding<br.com.solvanex.android.operation.OperationManager> _operationManager;
  private Binding<br.com.solvanex.android.operation.OperationFactory> _operationFactory;

  public CollectionViewController$$InjectAdapter() {
    // The null provide key means this binding cannot provide controllers and only injects members
    // into an existing one. The string is the key it is registered under, false marks it as not a
    // singleton, and the controller class is passed as the requiredBy object.
    super(null, "members/br.com.solvanex.android.collectionview.controller.CollectionViewController", false, br.com.solvanex.android.collectionview.controller.CollectionViewController.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each request uses the dependency's fully qualified class name as the key, names the
    // controller class as the one requiring it, and uses this adapter's class loader. The pattern
    // is the same for all seventeen fields. Adding an injected field to the controller means
    // adding a binding field here, a request, a dependency entry and an assignment.
    _executor = (Binding<br.com.solvanex.android.utils.concurrent.BackgroundExecutor>)linker.requestBinding("br.com.solvanex.android.utils.concurrent.BackgroundExecutor", br.com.solvanex.android.collectionview.controller.CollectionViewController.class, getClass().getClassLoader());
    _entityFactory = (Binding<br.com.solvanex.android.model.factory.EntityFactory>)linker.requestBinding("br.com.solvanex.android.model.factory.EntityFactory", br.com.solvanex.android.collectionview.controller.CollectionViewController.class, getClass().getClassLoader());
    _viewFactory = (Binding<br.com.solvanex.android.utils.factories.ViewFactory>)linker.requestBinding("br.com.solvanex.android.utils.factories.ViewFactory", br.com.solvanex.android.collectionview.controller.CollectionViewController.class, getClass().getClassLoader());
    _controllerFactory = (Binding<br.com.solvanex.android.collectionview.controller.ViewControllerFactory>)linker.requestBinding("br.com.solvanex.android.collectionview.controller.ViewControllerFactory", br.com.solvanex.android.collectionview.controller.CollectionViewController.class, getClass().getClassLoader());
    _memoryManager = (Binding<br.com.solvanex.android.content.MemoryManager>)linker.requestBinding("br.com.solvanex.android.content.MemoryManager", br.com.solvanex.android.collectionview.controller.CollectionViewController.class, getClass().getClassLoader());
    _threadUtils = (Binding<br.com.solvanex.android.utils.concurrent.ThreadUtils>)linker.requestBinding("br.com.solvanex.android.utils.concurrent.ThreadUtils", br.com.solvanex.android.collectionview.controller.CollectionViewController.class, getClass().getClassLoader());
    _mediaManager = (Binding<br.com.solvanex.android.content.MediaPlaybackManager>)linker.requestBinding("br.com.solvanex.android.content.MediaPlaybackManager", br.com.solvanex.android.collectionview.controller.CollectionViewController.class, getClass().getClassLoader());
    _peekabooManager = (Binding<br.com.solvanex.android.placeholder.peekaboo.PeekabooManager>)linker.requestBinding("br.com.solvanex.android.placeholder.peekaboo.PeekabooManager", br.com.solvanex.android.collectionview.controller.CollectionViewController.class, getClass().getClassLoader());
    _networkUtils = (Binding<br.com.solvanex.android.utils.NetworkUtils>)linker.requestBinding("br.com.solvanex.android.utils.NetworkUtils", br.com.solvanex.android.collectionview.controller.CollectionViewController.class, getClass().getClassLoader());
    _entitlementService = (Binding<br.com.solvanex.android.entitlement.EntitlementService>)linker.requestBinding("br.com.solvanex.android.entitlement.EntitlementService", br.com.solvanex.android.collectionview.controller.CollectionViewController.class, getClass().getClassLoader());
    _collectionViewUtils = (Binding<br.com.solvanex.android.collectionview.controller.CollectionViewUtils>)linker.requestBinding("br.com.solvanex.android.collectionview.controller.CollectionViewUtils", br.com.solvanex.android.collectionview.controller.CollectionViewController.class, getClass().getClassLoader());
    _applicationDownloadManager = (Binding<br.com.solvanex.android.operation.download.ApplicationDownloadManager>)linker.requestBinding("br.com.solvanex.android.operation.download.ApplicationDownloadManager", br.com.solvanex.android.collectionview.controller.CollectionViewController.class, getClass().getClassLoader());
    _authenticationModel = (Binding<br.com.solvanex.android.auth.AuthenticationModel>)linker.requestBinding("br.com.solvanex.android.auth.AuthenticationModel", br.com.solvanex.android.collectionview.controller.CollectionViewController.class, getClass().getClassLoader());
    _webViewFactory = (Binding<br.com.solvanex.android.webview.DpsCordovaWebViewFactory>)linker.requestBinding("br.com.solvanex.android.webview.DpsCordovaWebViewFactory", br.com.solvanex.android.collectionview.controller.CollectionViewController.class, getClass().getClassLoader());
    _pinManager = (Binding<br.com.solvanex.android.collectionview.pinning.PinManager>)linker.requestBinding("br.com.solvanex.android.collectionview.pinning.PinManager", br.com.solvanex.android.collectionview.controller.CollectionViewController.class, getClass().getClassLoader());
    _operationManager = (Binding<br.com.solvanex.android.operation.OperationManager>)linker.requestBinding("br.com.solvanex.android.operation.OperationManager", br.com.solvanex.android.collectionview.controller.CollectionViewController.class, getClass().getClassLoader());
    _operationFactory = (Binding<br.com.solvanex.android.operation.OperationFactory>)linker.requestBinding("br.com.solvanex.android.operation.OperationFactory", br.com.solvanex.android.collectionview.controller.CollectionViewController.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All seventeen bindings go into injectMembersBindings and none go into getBindings, because
    // they feed field injection rather than a constructor.
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_viewFactory);
    injectMembersBindings.add(_controllerFactory);
    injectMembersBindings.add(_memoryManager);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_mediaManager);
    injectMembersBindings.add(_peekabooManager);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_collectionViewUtils);
    injectMembersBindings.add(_applicationDownloadManager);
    injectMembersBindings.add(_authenticationModel);
    injectMembersBindings.add(_webViewFactory);
    injectMembersBindings.add(_pinManager);
    injectMembersBindings.add(_operationManager);
    injectMembersBindings.add(_operationFactory);
  }

  @Override
  public void injectMembers(br.com.solvanex.android.collectionview.controller.CollectionViewController object) {
    // Fields are assigned in declaration order. Each get() decides whether the instance is new or
    // shared according to its own binding. If any get() throws, the fields assigned before it stay
    // set and the rest stay unset.
    object._executor = _executor.get();
    object._entityFactory = _entityFactory.get();
    object._viewFactory = _viewFactory.get();
    object._controllerFactory = _controllerFactory.get();
    object._memoryManager = _memoryManager.get();
    object._threadUtils = _threadUtils.get();
    object._mediaManager = _mediaManager.get();
    object._peekabooManager = _peekabooManager.get();
    object._networkUtils = _networkUtils.get();
    object._entitlementService = _entitlementService.get();
    object._collectionViewUtils = _collectionViewUtils.get();
    object._applicationDownloadManager = _applicationDownloadManager.get();
    object._authenticationModel = _authenticationModel.get();
    object._webViewFactory = _webViewFactory.get();
    object._pinManager = _pinManager.get();
    object._operationManager = _operationManager.get();
    object._operationFactory = _operationFactory.get();
  }
}
