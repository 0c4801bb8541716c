/*
 * Dagger member injector for SharedResourcePurgeOperation. attach resolves the FileUtils binding
 * and the AbstractPurgeOperation members binding. getDependencies reports both as member-injection
 * dependencies. injectMembers sets _fileUtils, then hands the object to the supertype injector.
 * attach must run before injectMembers, because both binding fields start out null.
 */
package br.com.solvanex.android.operation.purge;

import br.com.solvanex.android.utils.FileUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SharedResourcePurgeOperation$$InjectAdapter extends Binding<SharedResourcePurgeOperation> implements MembersInjector<SharedResourcePurgeOperation> {
  private Binding<FileUtils> _fileUtils;
  private Binding<AbstractPurgeOperation> supertype;

  public SharedResourcePurgeOperation$$InjectAdapter() {
    // Registered under a members-only key with a null provider key, so it fills the fields of an
    // existing instance rather than constructing one.
    super(null, "members/br.com.solvanex.android.operation.purge.SharedResourcePurgeOperation", false, br.com.solvanex.android.operation.purge.SharedResourcePurgeOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    this._fileUtils = (Binding<FileUtils>) linker.requestBinding("br.com.solvanex.android.utils.FileUtils", br.com.solvanex.android.operation.purge.SharedResourcePurgeOperation.class, getClass().getClassLoader());
    this.supertype = (Binding<AbstractPurgeOperation>) linker.requestBinding("members/br.com.solvanex.android.operation.purge.AbstractPurgeOperation", br.com.solvanex.android.operation.purge.SharedResourcePurgeOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(this._fileUtils);
    injectMembersBindings.add(this.supertype);
  }

  @Override
  public void injectMembers(SharedResourcePurgeOperation object) {
    // Own field first, then the inherited members.
    object._fileUtils = this._fileUtils.get();
    this.supertype.injectMembers(object);
  }
}
