/*
 * Dagger static injection for SignalingArrayList. attach asks the linker for the SignalFactory
 * binding, and inject, which must come after attach, writes the provided instance into the class's
 * static field.
 */
package br.com.solvanex.android.signal.collection;

import br.com.solvanex.android.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class SignalingArrayList$$StaticInjection extends StaticInjection {

  private Binding<SignalFactory> _signalFactory;

  @Override
  public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("br.com.solvanex.android.signal.SignalFactory", SignalingArrayList.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    SignalingArrayList._signalFactory = _signalFactory.get();
  }
}
