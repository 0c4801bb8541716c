/*
 * Dagger static injection for PinNotificationService: attach looks up the PinUtils binding by key,
 * and inject then writes its instance into the service's static field, so attach must run before
 * inject.
 */
package br.com.solvanex.android.collectionview.pinning;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class PinNotificationService$$StaticInjection extends StaticInjection {
  private Binding<PinUtils> _pinUtils;

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _pinUtils = (Binding<PinUtils>) linker.requestBinding("br.com.solvanex.android.collectionview.pinning.PinUtils", PinNotificationService.class, getClass().getClassLoader());
  }

  @Override public void inject() {
    PinNotificationService._pinUtils = _pinUtils.get();
  }
}
