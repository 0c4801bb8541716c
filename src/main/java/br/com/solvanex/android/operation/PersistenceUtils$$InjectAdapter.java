/*
 * Lets the injection framework supply PersistenceUtils under its class-name key, flagged as a
 * singleton binding, with no members to inject.
 */
package br.com.solvanex.android.operation;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * This code is generated using Dagger's development tools.
 * Do not hand-edit.
 */
public final class PersistenceUtils$$InjectAdapter extends Binding<PersistenceUtils> implements Provider<PersistenceUtils> {
  public PersistenceUtils$$InjectAdapter() {
    super("br.com.solvanex.android.operation.PersistenceUtils", "members/br.com.solvanex.android.operation.PersistenceUtils", true, PersistenceUtils.class);
  }
  
  @Override
  public PersistenceUtils get() {
    // Each call builds a fresh instance through the no-argument constructor.
    return new PersistenceUtils();
  }
}
