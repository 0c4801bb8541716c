package br.com.solvanex.android.proofing;

import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing the injection points of {@link ProofingService}.
 * Note, that this is based on field binding and not constructor binding, and
 * any JIT binding would only satisfy
 * {@link dagger.Lazy#get()} and {@link dagger.MembersInjector#injectMembers(Object)}
 * requests.
 */
public final class ProofingService$$InjectAdapter extends Binding<ProofingService> implements MembersInjector<ProofingService>, Provider<ProofingService> {

  private Binding<BackgroundExecutor> _executor;
  private Binding<DeviceUtils> _deviceUtils;

  public ProofingService$$InjectAdapter() {
    super("br.com.solvanex.android.proofing.ProofingService", "members/br.com.solvanex.android.proofing.ProofingService", false, ProofingService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.BackgroundExecutor", ProofingService.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("br.com.solvanex.android.utils.DeviceUtils", ProofingService.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_deviceUtils);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract for
   * {@link Provider#get()}.
   */
  @Override
  public ProofingService get() {
    ProofingService result = new ProofingService();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any member fields annotated with Dagger annotations.
   */
  @Override
  public void injectMembers(ProofingService object) {
    object._executor = _executor.get();
    object._deviceUtils = _deviceUtils.get();
  }

}
