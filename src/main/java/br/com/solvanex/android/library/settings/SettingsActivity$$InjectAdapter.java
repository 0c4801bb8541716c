/*
 * Dagger adapter that creates SettingsActivity instances and injects their fields. attach resolves
 * bindings for the three injected services and for DpsActivity's members, and getDependencies
 * reports all four as members dependencies. get constructs the activity and passes it to
 * injectMembers, which assigns each field from its binding before handing the inherited fields to
 * the DpsActivity binding.
 */
package br.com.solvanex.android.library.settings;

import br.com.solvanex.android.chrome.ChromeCustomization;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.DpsActivity;
import br.com.solvanex.android.utils.FontUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding<SettingsActivity>} implementation which satisfies Dagger's
 * infrastructure requirements including: Injecting the SettingsActivity class
 * Copying value of injectable fields to/from the class
 */
public final class SettingsActivity$$InjectAdapter extends Binding<SettingsActivity>
implements javax.inject.Provider<SettingsActivity>,
MembersInjector<SettingsActivity> {

  /**
   * Set by attach; calling get or injectMembers before linking would dereference null.
   */
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<ChromeCustomization> _chromeCustomization;
  private Binding<FontUtils> _fontUtils;
  private Binding<DpsActivity> supertype;

  public SettingsActivity$$InjectAdapter() {
    // Not a singleton, so each get call builds a fresh activity.
    super("br.com.solvanex.android.library.settings.SettingsActivity", "members/br.com.solvanex.android.library.settings.SettingsActivity", false, SettingsActivity.class);
  }

  /**
   * Links to the instance fields in the {@code Binding<SettingsActivity>} contract logic.
   */
  @Override
  public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("br.com.solvanex.android.utils.DeviceUtils", SettingsActivity.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("br.com.solvanex.android.chrome.ChromeCustomization", SettingsActivity.class, getClass().getClassLoader());
    _fontUtils = (Binding<FontUtils>) linker.requestBinding("br.com.solvanex.android.utils.FontUtils", SettingsActivity.class, getClass().getClassLoader());
    // Requested by its members/ key with mustHaveInjections false, so DpsActivity may declare no
    // @Inject fields at all.
    supertype = (Binding<DpsActivity>) linker.requestBinding("members/br.com.solvanex.android.utils.DpsActivity", SettingsActivity.class, getClass().getClassLoader(), /* mustHaveInjections= */ false, /* library= */ true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // getBindings stays empty because nothing is passed to the constructor.
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_chromeCustomization);
    injectMembersBindings.add(_fontUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SettingsActivity get() {
    SettingsActivity result = new SettingsActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SettingsActivity object) {
    object._deviceUtils = _deviceUtils.get();
    object._chromeCustomization = _chromeCustomization.get();
    object._fontUtils = _fontUtils.get();
    // Superclass fields are left to the DpsActivity members binding.
    supertype.injectMembers(object);
  }
}
