/*
 * Lets Dagger's linker fill PreflightProfileActivity. attach requests the DeviceUtils and
 * PinManager bindings plus the members-injection binding of the DpsActivity superclass.
 * injectMembers sets the two fields, then hands the object to the superclass binding.
 */
package br.com.solvanex.android.preflightview;

import br.com.solvanex.android.collectionview.pinning.PinManager;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.DpsActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing injection methods of the {@code PreflightProfileActivity} object
 */
public final class PreflightProfileActivity$$InjectAdapter extends Binding<PreflightProfileActivity>
    implements Provider<PreflightProfileActivity>, MembersInjector<PreflightProfileActivity> {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<PinManager> _pinManager;
  private Binding<DpsActivity> supertype;

  public PreflightProfileActivity$$InjectAdapter() {
    // false marks the binding as unscoped, so each get() builds a new activity instance.
    super("br.com.solvanex.android.preflightview.PreflightProfileActivity",
      "members/br.com.solvanex.android.preflightview.PreflightProfileActivity",
      false, PreflightProfileActivity.class);
  }

  @Override public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("br.com.solvanex.android.utils.DeviceUtils", PreflightProfileActivity.class, getClass().getClassLoader());
    _pinManager = (Binding<PinManager>) linker.requestBinding("br.com.solvanex.android.collectionview.pinning.PinManager", PreflightProfileActivity.class, getClass().getClassLoader());
    // The members/ key asks only for field injection of the DpsActivity superclass, not for a way
    // to construct it.
    supertype = (Binding<DpsActivity>) linker.requestBinding("members/br.com.solvanex.android.utils.DpsActivity", PreflightProfileActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_pinManager);
    injectMembersBindings.add(supertype);
  }

  @Override public PreflightProfileActivity get() {
    PreflightProfileActivity result = new PreflightProfileActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(PreflightProfileActivity object) {
    object._deviceUtils = _deviceUtils.get();
    object._pinManager = _pinManager.get();
    // Superclass fields are filled after this class's own two fields.
    supertype.injectMembers(object);
  }
}
