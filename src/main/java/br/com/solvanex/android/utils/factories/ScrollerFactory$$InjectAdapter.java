/*
 * Lets Dagger provide ScrollerFactory through its empty constructor; since ScrollerFactory has no
 * injected fields, the adapter declares no dependencies and get() simply constructs one.
 */
package br.com.solvanex.android.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Dagger binding that supplies {@link ScrollerFactory} instances via its no-args constructor.
 */
public final class ScrollerFactory$$InjectAdapter extends Binding<ScrollerFactory> implements Provider<ScrollerFactory> {

  public ScrollerFactory$$InjectAdapter() {
    // True marks the binding as a singleton, matching the class's @Singleton annotation.
    super("br.com.solvanex.android.utils.factories.ScrollerFactory", "members/br.com.solvanex.android.utils.factories.ScrollerFactory", true, ScrollerFactory.class);
  }

  @Override
  public ScrollerFactory get() {
    ScrollerFactory result = new ScrollerFactory();
    return result;
  }
}
