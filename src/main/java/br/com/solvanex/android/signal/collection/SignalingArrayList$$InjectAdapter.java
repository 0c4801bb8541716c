/*
 * Dagger binding that builds a new SignalingArrayList on each get, with the false flag marking it
 * as non-singleton. Construction needs the static SignalFactory to be injected first.
 */
package br.com.solvanex.android.signal.collection;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class SignalingArrayList$$InjectAdapter extends Binding<SignalingArrayList> implements Provider<SignalingArrayList> {

  public SignalingArrayList$$InjectAdapter() {
    super("br.com.solvanex.android.signal.collection.SignalingArrayList<E>", "members/br.com.solvanex.android.signal.collection.SignalingArrayList", false, SignalingArrayList.class);
  }



  @Override
  public SignalingArrayList get() {
    SignalingArrayList result = new SignalingArrayList();

    return result;
  }

}
