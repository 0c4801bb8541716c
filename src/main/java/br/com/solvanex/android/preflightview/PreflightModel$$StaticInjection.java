/*
 * Fills PreflightModel's static _signalFactory field: attach asks the linker for the SignalFactory
 * binding and inject assigns its instance. inject needs attach first, and both must run before any
 * PreflightModel constructor calls createSignal.
 */
package br.com.solvanex.android.preflightview;

import br.com.solvanex.android.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A binding representing static injection of the {@code PreflightModel} class
 */
public final class PreflightModel$$StaticInjection extends StaticInjection {
  private Binding<SignalFactory> _signalFactory;

  @Override public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("br.com.solvanex.android.signal.SignalFactory", PreflightModel.class, getClass().getClassLoader());
  }

  @Override public void inject() {
    PreflightModel._signalFactory = _signalFactory.get();
  }
}
