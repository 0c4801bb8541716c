/*
 * Dagger binding that builds a new SignalingHashMap on each get, with the false flag marking it as
 * non-singleton. It needs the static SignalFactory to be injected first.
 */
package br.com.solvanex.android.signal.collection;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class SignalingHashMap$$InjectAdapter extends Binding<SignalingHashMap> implements Provider<SignalingHashMap> {

  public SignalingHashMap$$InjectAdapter() {
    super("br.com.solvanex.android.signal.collection.SignalingHashMap<K, V>", "members/br.com.solvanex.android.signal.collection.SignalingHashMap", false, SignalingHashMap.class);
  }



  @Override
  public SignalingHashMap get() {
    SignalingHashMap result = new SignalingHashMap();

    return result;
  }

}
