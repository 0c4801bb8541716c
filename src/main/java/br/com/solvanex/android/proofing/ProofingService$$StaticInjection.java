/*
 * Fills ProofingService's static ProofingUtils field from the object graph: attach requests the
 * binding from the linker, and inject, which needs attach to have run first, assigns its instance.
 */
package br.com.solvanex.android.proofing;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class ProofingService$$StaticInjection extends StaticInjection {
  private Binding<ProofingUtils> _proofingUtils;

  @Override
  public void attach(Linker linker) {
    _proofingUtils = (Binding<ProofingUtils>) linker.requestBinding("br.com.solvanex.android.proofing.ProofingUtils", ProofingService.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    ProofingService._proofingUtils = _proofingUtils.get();
  }
}
