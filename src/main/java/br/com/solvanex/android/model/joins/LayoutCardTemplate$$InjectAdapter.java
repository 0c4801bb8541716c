/*
 * Lets the dependency graph create LayoutCardTemplate objects: get calls the no-arg constructor,
 * which marks the object as persisted.
 */
package br.com.solvanex.android.model.joins;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@link LayoutCardTemplate}'s members.
 */
public final class LayoutCardTemplate$$InjectAdapter extends Binding<LayoutCardTemplate> implements Provider<LayoutCardTemplate> {

  public LayoutCardTemplate$$InjectAdapter() {
    super("br.com.solvanex.android.model.joins.LayoutCardTemplate", "members/br.com.solvanex.android.model.joins.LayoutCardTemplate", false, LayoutCardTemplate.class);
  }

  @Override
  public LayoutCardTemplate get() {
    // Its one injected field is static, so nothing is injected here.
    LayoutCardTemplate result = new LayoutCardTemplate();

    return result;
  }

}
