/*
 * Provides StorageLocationFactory as a singleton through its no-argument constructor, so attach
 * and getDependencies need no overrides.
 */
package br.com.solvanex.android.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Injection stub for dagger.
 */
public final class StorageLocationFactory$$InjectAdapter extends Binding<StorageLocationFactory> implements Provider<StorageLocationFactory> {
  public StorageLocationFactory$$InjectAdapter() {
    super("br.com.solvanex.android.utils.StorageLocationFactory", "members/br.com.solvanex.android.utils.StorageLocationFactory", true, StorageLocationFactory.class);
  }

  @Override
  public StorageLocationFactory get() {
    StorageLocationFactory result = new StorageLocationFactory();
    return result;
  }
}
