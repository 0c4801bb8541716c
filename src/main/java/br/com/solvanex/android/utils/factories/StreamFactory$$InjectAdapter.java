/*
 * Lets Dagger provide StreamFactory through its empty constructor; the class has no injected
 * fields, so there are no dependencies to link and get() just constructs it.
 */
package br.com.solvanex.android.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Dagger binding that supplies {@link StreamFactory} instances via its no-args constructor.
 */
public final class StreamFactory$$InjectAdapter extends Binding<StreamFactory> implements Provider<StreamFactory> {

  public StreamFactory$$InjectAdapter() {
    // True marks a singleton binding, matching StreamFactory's @Singleton.
    super("br.com.solvanex.android.utils.factories.StreamFactory", "members/br.com.solvanex.android.utils.factories.StreamFactory", true, StreamFactory.class);
  }

  @Override
  public StreamFactory get() {
    StreamFactory result = new StreamFactory();
    return result;
  }
}
