/*
 * Dagger binding that builds SignalFactory through its no-argument constructor; the true flag
 * passed to Binding marks the binding as a singleton.
 */
package br.com.solvanex.android.signal;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class SignalFactory$$InjectAdapter extends Binding<SignalFactory> implements Provider<SignalFactory> {

  public SignalFactory$$InjectAdapter() {
    super("br.com.solvanex.android.signal.SignalFactory", "members/br.com.solvanex.android.signal.SignalFactory", true, SignalFactory.class);
  }



  @Override
  public SignalFactory get() {
    SignalFactory result = new SignalFactory();

    return result;
  }

}
