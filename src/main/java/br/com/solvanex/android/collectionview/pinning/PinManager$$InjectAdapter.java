/*
 * Provides PinManager instances to a Dagger 1 object graph. attach asks the Linker for a binding
 * for each of PinManager's eleven constructor dependencies, looked up by the type's full name.
 * getDependencies reports those same bindings so the graph can link and check them. get then
 * builds a PinManager from their current values. attach must run first, because getDependencies
 * and get both read the fields it fills.
 */
package br.com.solvanex.android.collectionview.pinning;

import br.com.solvanex.android.analytics.CollectionEvents;
import br.com.solvanex.android.operation.OperationFactory;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.ActivityLifecycleService;
import br.com.solvanex.android.utils.DatabaseUtils;
import br.com.solvanex.android.utils.ExceptionUtils;
import br.com.solvanex.android.utils.NetworkUtils;
import br.com.solvanex.android.utils.PreferencesService;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Serves as both the graph's Binding and the javax.inject Provider for PinManager, so callers can
 * use get() directly.
 */
public final class PinManager$$InjectAdapter extends Binding<PinManager> implements Provider<PinManager> {
  /**
   * One binding per constructor parameter, each filled by attach and still null before it runs.
   */
  private Binding<OperationFactory> operationFactory;
  private Binding<BackgroundExecutor> executor;
  private Binding<SignalFactory> signalFactory;
  private Binding<NetworkUtils> networkUtils;
  private Binding<ActivityLifecycleService> activityLifecycleService;
  private Binding<DatabaseUtils> databaseUtils;
  private Binding<PreferencesService> preferenceService;
  private Binding<CollectionEvents> collectionEvents;
  private Binding<ExceptionUtils> exceptionUtils;
  private Binding<PinUtils> pinUtils;
  private Binding<ThreadUtils> threadUtils;

  public PinManager$$InjectAdapter() {
    // The arguments are the provide key, the members-injection key, a singleton flag and the class
    // reported as requiring the binding. Passing true lets the graph keep one shared instance,
    // which matches the @Singleton on PinManager.
    super("br.com.solvanex.android.collectionview.pinning.PinManager", "members/br.com.solvanex.android.collectionview.pinning.PinManager", true, PinManager.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key is the dependency's fully qualified class name, and PinManager.class is named as
    // the requester. Loading through this adapter's class loader lets the Linker find the
    // dependency bindings from the same loader.
    operationFactory = (Binding<OperationFactory>) linker.requestBinding("br.com.solvanex.android.operation.OperationFactory", PinManager.class, getClass().getClassLoader());
    executor = (Binding<BackgroundExecutor>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.BackgroundExecutor", PinManager.class, getClass().getClassLoader());
    signalFactory = (Binding<SignalFactory>) linker.requestBinding("br.com.solvanex.android.signal.SignalFactory", PinManager.class, getClass().getClassLoader());
    networkUtils = (Binding<NetworkUtils>) linker.requestBinding("br.com.solvanex.android.utils.NetworkUtils", PinManager.class, getClass().getClassLoader());
    activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding("br.com.solvanex.android.utils.ActivityLifecycleService", PinManager.class, getClass().getClassLoader());
    databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("br.com.solvanex.android.utils.DatabaseUtils", PinManager.class, getClass().getClassLoader());
    preferenceService = (Binding<PreferencesService>) linker.requestBinding("br.com.solvanex.android.utils.PreferencesService", PinManager.class, getClass().getClassLoader());
    collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("br.com.solvanex.android.analytics.CollectionEvents", PinManager.class, getClass().getClassLoader());
    exceptionUtils = (Binding<ExceptionUtils>) linker.requestBinding("br.com.solvanex.android.utils.ExceptionUtils", PinManager.class, getClass().getClassLoader());
    pinUtils = (Binding<PinUtils>) linker.requestBinding("br.com.solvanex.android.collectionview.pinning.PinUtils", PinManager.class, getClass().getClassLoader());
    threadUtils = (Binding<ThreadUtils>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.ThreadUtils", PinManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only constructor-time bindings are added. PinManager receives everything through its
    // constructor, so injectMembersBindings stays empty.
    getBindings.add(operationFactory);
    getBindings.add(executor);
    getBindings.add(signalFactory);
    getBindings.add(networkUtils);
    getBindings.add(activityLifecycleService);
    getBindings.add(databaseUtils);
    getBindings.add(preferenceService);
    getBindings.add(collectionEvents);
    getBindings.add(exceptionUtils);
    getBindings.add(pinUtils);
    getBindings.add(threadUtils);
  }

  @Override
  public PinManager get() {
    // The argument order must match PinManager's constructor parameter list exactly. This line
    // builds a new object on every call, so any sharing comes from the singleton flag set in the
    // constructor above.
    PinManager result = new PinManager(operationFactory.get(), executor.get(), signalFactory.get(), networkUtils.get(), activityLifecycleService.get(), databaseUtils.get(), preferenceService.get(), collectionEvents.get(), exceptionUtils.get(), pinUtils.get(), threadUtils.get());
    return result;
  }

}
