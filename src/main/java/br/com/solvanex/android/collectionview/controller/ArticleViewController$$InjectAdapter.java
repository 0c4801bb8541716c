/*
 * Dagger adapter that fills the injected fields of an ArticleViewController that already exists;
 * it never constructs one. attach looks up one binding for each of the nine field types, plus a
 * members binding for AbstractEntityViewController. It must run before getDependencies or
 * injectMembers, since both read the bindings it stores. injectMembers then copies an instance
 * from each binding into the controller and hands the same object to the supertype binding for its
 * inherited fields.
 */
package br.com.solvanex.android.collectionview.controller;

import br.com.solvanex.android.analytics.CollectionEvents;
import br.com.solvanex.android.content.MemoryManager;
import br.com.solvanex.android.entitlement.EntitlementService;
import br.com.solvanex.android.operation.OperationFactory;
import br.com.solvanex.android.operation.purge.PurgeManager;
import br.com.solvanex.android.placeholder.peekaboo.PeekabooManager;
import br.com.solvanex.android.utils.NetworkUtils;
import br.com.solvanex.android.utils.SharedResourceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger binding adapter for classes that need to be injected/constructed injected.
 */
public final class ArticleViewController$$InjectAdapter extends Binding<ArticleViewController> implements MembersInjector<ArticleViewController> {
  /**
   * Each binding field stays null until attach runs, so calling injectMembers on an unlinked
   * adapter would throw a NullPointerException.
   */
  private Binding<ViewControllerFactory> _controllerFactory;
  private Binding<MemoryManager> _memoryManager;
  private Binding<PurgeManager> _purgeManager;
  private Binding<PeekabooManager> _peekabooManager;
  private Binding<OperationFactory> _operationFactory;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<EntitlementService> _entitlementService;
  private Binding<CollectionEvents> _collectionEvents;
  private Binding<SharedResourceUtils> _sharedResourceUtils;
  private Binding<AbstractEntityViewController> supertype;

  public ArticleViewController$$InjectAdapter() {
    // The provide key is null, so this binding can only inject members and cannot supply new
    // instances; false marks it as not a singleton.
    super(null, "members/br.com.solvanex.android.collectionview.controller.ArticleViewController", false, ArticleViewController.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Each key is the field type's fully qualified name, and ArticleViewController is passed as
    // the class that requires it; the class loader of this adapter is used to find the target
    // binding.
    _controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding("br.com.solvanex.android.collectionview.controller.ViewControllerFactory", ArticleViewController.class, getClass().getClassLoader());
    _memoryManager = (Binding<MemoryManager>) linker.requestBinding("br.com.solvanex.android.content.MemoryManager", ArticleViewController.class, getClass().getClassLoader());
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("br.com.solvanex.android.operation.purge.PurgeManager", ArticleViewController.class, getClass().getClassLoader());
    _peekabooManager = (Binding<PeekabooManager>) linker.requestBinding("br.com.solvanex.android.placeholder.peekaboo.PeekabooManager", ArticleViewController.class, getClass().getClassLoader());
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("br.com.solvanex.android.operation.OperationFactory", ArticleViewController.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("br.com.solvanex.android.utils.NetworkUtils", ArticleViewController.class, getClass().getClassLoader());
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("br.com.solvanex.android.entitlement.EntitlementService", ArticleViewController.class, getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("br.com.solvanex.android.analytics.CollectionEvents", ArticleViewController.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("br.com.solvanex.android.utils.SharedResourceUtils", ArticleViewController.class, getClass().getClassLoader());
    // The "members/" key asks for the supertype's field injector, not a provider. The flags make
    // the supertype optional and treat it as a library binding, so an empty supertype does not
    // fail linking.
    supertype = (Binding<AbstractEntityViewController>) linker.requestBinding("members/br.com.solvanex.android.collectionview.controller.AbstractEntityViewController", ArticleViewController.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_controllerFactory);
    injectMembersBindings.add(_memoryManager);
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(_peekabooManager);
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_collectionEvents);
    injectMembersBindings.add(_sharedResourceUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ArticleViewController object) {
    object._controllerFactory = _controllerFactory.get();
    object._memoryManager = _memoryManager.get();
    object._purgeManager = _purgeManager.get();
    object._peekabooManager = _peekabooManager.get();
    object._operationFactory = _operationFactory.get();
    object._networkUtils = _networkUtils.get();
    object._entitlementService = _entitlementService.get();
    object._collectionEvents = _collectionEvents.get();
    object._sharedResourceUtils = _sharedResourceUtils.get();
    // This class's own fields are set first, then the supertype binding sets the inherited fields
    // on the same object.
    supertype.injectMembers(object);
  }

}
