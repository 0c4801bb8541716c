/*
 * Dagger binding for MemoryManager that builds it from a SignalFactory and then fills four of its
 * fields. The linker must call attach first: it looks up each dependency binding by its fully
 * qualified key, and get and injectMembers read those bindings. getDependencies reports
 * SignalFactory as a constructor dependency and the other four as member dependencies. get runs
 * the constructor and then injectMembers, so a created instance comes back with all five
 * dependencies set.
 */
package br.com.solvanex.android.content;

import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.BitmapUtils;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.PreferencesService;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class MemoryManager$$InjectAdapter extends Binding<MemoryManager> implements Provider<MemoryManager>, MembersInjector<MemoryManager> {
  /**
   * Set in attach and null before it; only signalFactoryBinding feeds the constructor.
   */
  private Binding<SignalFactory> signalFactoryBinding;
  private Binding<DeviceUtils> deviceUtilsBinding;
  private Binding<ThreadUtils> threadUtilsBinding;
  private Binding<BitmapUtils> bitmapUtilsBinding;
  private Binding<PreferencesService> preferencesServiceBinding;

  public MemoryManager$$InjectAdapter() {
    // Passes the provide key and members key for MemoryManager; true marks the binding as a
    // singleton, matching the class's @Singleton.
    super("br.com.solvanex.android.content.MemoryManager", "members/br.com.solvanex.android.content.MemoryManager", true, MemoryManager.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each lookup uses MemoryManager as the requester and this class's loader to resolve the
    // string key.
    signalFactoryBinding = (Binding<SignalFactory>) linker.requestBinding("br.com.solvanex.android.signal.SignalFactory", MemoryManager.class, getClass().getClassLoader());
    deviceUtilsBinding = (Binding<DeviceUtils>) linker.requestBinding("br.com.solvanex.android.utils.DeviceUtils", MemoryManager.class, getClass().getClassLoader());
    threadUtilsBinding = (Binding<ThreadUtils>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.ThreadUtils", MemoryManager.class, getClass().getClassLoader());
    bitmapUtilsBinding = (Binding<BitmapUtils>) linker.requestBinding("br.com.solvanex.android.utils.BitmapUtils", MemoryManager.class, getClass().getClassLoader());
    preferencesServiceBinding = (Binding<PreferencesService>) linker.requestBinding("br.com.solvanex.android.utils.PreferencesService", MemoryManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The constructor argument goes in getBindings and the field-injected types in
    // injectMembersBindings, so the linker can tell construction needs from post-construction
    // needs.
    getBindings.add(signalFactoryBinding);
    injectMembersBindings.add(deviceUtilsBinding);
    injectMembersBindings.add(threadUtilsBinding);
    injectMembersBindings.add(bitmapUtilsBinding);
    injectMembersBindings.add(preferencesServiceBinding);
  }

  @Override
  public MemoryManager get() {
    MemoryManager result = new MemoryManager(signalFactoryBinding.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MemoryManager object) {
    // Writes the package-visible fields straight in; it relies on attach having filled every
    // binding.
    object._deviceUtils = deviceUtilsBinding.get();
    object._threadUtils = threadUtilsBinding.get();
    object._bitmapUtils = bitmapUtilsBinding.get();
    object._preferencesService = preferencesServiceBinding.get();
  }
}
