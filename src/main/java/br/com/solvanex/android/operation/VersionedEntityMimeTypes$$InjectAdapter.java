/*
 * Provider for the VersionedEntityMimeTypes singleton: the true flag in the constructor marks it
 * singleton, and get simply calls the empty constructor since the class injects no members.
 */
package br.com.solvanex.android.operation;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class VersionedEntityMimeTypes$$InjectAdapter extends Binding<VersionedEntityMimeTypes> implements Provider<VersionedEntityMimeTypes> {

  public VersionedEntityMimeTypes$$InjectAdapter() {
    super("br.com.solvanex.android.operation.VersionedEntityMimeTypes", "members/br.com.solvanex.android.operation.VersionedEntityMimeTypes", true, VersionedEntityMimeTypes.class);
  }

  @Override
  public VersionedEntityMimeTypes get() {
    // No injectMembers call is needed because the class declares no injected fields.
    VersionedEntityMimeTypes result = new VersionedEntityMimeTypes();
    return result;
  }

}
