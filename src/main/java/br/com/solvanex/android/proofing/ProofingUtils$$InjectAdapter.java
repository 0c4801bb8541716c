package br.com.solvanex.android.proofing;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding representing the injection points of {@link ProofingUtils}.
 * Note, that this is based on constructor binding, and
 * any JIT binding would satisfy {@link dagger.Lazy#get()},
 * {@link dagger.MembersInjector#injectMembers(Object)},
 * and {@link javax.inject.Provider#get() constructor injection}
 * requests.
 */
public final class ProofingUtils$$InjectAdapter extends Binding<ProofingUtils> implements Provider<ProofingUtils> {

  public ProofingUtils$$InjectAdapter() {
    super("br.com.solvanex.android.proofing.ProofingUtils", "members/br.com.solvanex.android.proofing.ProofingUtils", true, ProofingUtils.class);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract for
   * {@link Provider#get()}.
   */
  @Override
  public ProofingUtils get() {
    ProofingUtils result = new ProofingUtils();
    return result;
  }

}
