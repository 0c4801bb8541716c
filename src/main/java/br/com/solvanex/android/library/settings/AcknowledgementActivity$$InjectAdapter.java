/*
 * Dagger adapter that builds and fills an AcknowledgementActivity. The linker first calls attach
 * to resolve one binding per injected field plus a members binding for DpsActivity, and
 * getDependencies then reports them so the graph can link and check them. get creates the activity
 * with its no-argument constructor and hands it to injectMembers, which copies each resolved value
 * into the activity's fields and then lets the DpsActivity binding fill the inherited ones.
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
 * A {@code dagger.internal.Binding<AcknowledgementActivity>} implementation which satisfies Dagger's
 * infrastructure requirements including: Injecting the AcknowledgementActivity class
 * Copying value of injectable fields to/from the class
 */
public final class AcknowledgementActivity$$InjectAdapter extends Binding<AcknowledgementActivity>
implements javax.inject.Provider<AcknowledgementActivity>,
MembersInjector<AcknowledgementActivity> {

  /**
   * Set only in attach, so get and injectMembers must not run before linking or they dereference
   * null.
   */
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<ChromeCustomization> _chromeCustomization;
  private Binding<FontUtils> _fontUtils;
  private Binding<DpsActivity> supertype;

  public AcknowledgementActivity$$InjectAdapter() {
    // Registers under both the plain key and the members/ key, is not a singleton, and names the
    // activity class as the requester.
    super("br.com.solvanex.android.library.settings.AcknowledgementActivity", "members/br.com.solvanex.android.library.settings.AcknowledgementActivity", false, AcknowledgementActivity.class);
  }

  /**
   * Links to the instance fields in the {@code Binding<AcknowledgementActivity>} contract logic.
   */
  @Override
  public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("br.com.solvanex.android.utils.DeviceUtils", AcknowledgementActivity.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("br.com.solvanex.android.chrome.ChromeCustomization", AcknowledgementActivity.class, getClass().getClassLoader());
    _fontUtils = (Binding<FontUtils>) linker.requestBinding("br.com.solvanex.android.utils.FontUtils", AcknowledgementActivity.class, getClass().getClassLoader());
    // With mustHaveInjections false, linking does not fail when DpsActivity declares no @Inject
    // fields.
    supertype = (Binding<DpsActivity>) linker.requestBinding("members/br.com.solvanex.android.utils.DpsActivity", AcknowledgementActivity.class, getClass().getClassLoader(), /* mustHaveInjections= */ false, /* library= */ true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into the members set and none into getBindings, because the constructor
    // takes no arguments.
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_chromeCustomization);
    injectMembersBindings.add(_fontUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public AcknowledgementActivity get() {
    AcknowledgementActivity result = new AcknowledgementActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AcknowledgementActivity object) {
    object._deviceUtils = _deviceUtils.get();
    object._chromeCustomization = _chromeCustomization.get();
    object._fontUtils = _fontUtils.get();
    // Fields declared on DpsActivity are filled by its own members binding, not by this adapter.
    supertype.injectMembers(object);
  }
}
