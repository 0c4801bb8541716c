/*
 * Injects five services into an already-built SplashScreenView through Dagger's members-injection
 * contract. attach asks the Linker for each dependency's binding by its fully qualified class
 * name. getDependencies reports those bindings so the graph links them before this one.
 * injectMembers then copies each binding's instance into the matching field of the view. attach
 * has to run before injectMembers, because until it does the binding fields are null.
 */
package br.com.solvanex.android.collectionview.view;

import br.com.solvanex.android.chrome.ChromeCustomization;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SplashScreenView$$InjectAdapter extends Binding<SplashScreenView> implements MembersInjector<SplashScreenView> {
  private Binding<ThreadUtils> _threadUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<BackgroundExecutor> _backgroundExecutor;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<ChromeCustomization> _chromeCustomization;

  public SplashScreenView$$InjectAdapter() {
    // The key has the "members/" prefix and the provide key is null, so this binding only fills
    // fields of an existing view and never constructs one. The false argument marks it as not a
    // singleton.
    super(null, "members/br.com.solvanex.android.collectionview.view.SplashScreenView", false, SplashScreenView.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each key is the bound type's fully qualified name. SplashScreenView.class is passed as the
    // requesting type, and this class's loader is used to resolve the bound type.
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.ThreadUtils", SplashScreenView.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("br.com.solvanex.android.configuration.SettingsService", SplashScreenView.class, getClass().getClassLoader());
    _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("br.com.solvanex.android.utils.concurrent.BackgroundExecutor", SplashScreenView.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("br.com.solvanex.android.utils.DeviceUtils", SplashScreenView.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("br.com.solvanex.android.chrome.ChromeCustomization", SplashScreenView.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five bindings go into the members-injection set and none into the get set, since this
    // binding only sets fields.
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_backgroundExecutor);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_chromeCustomization);
  }

  @Override
  public void injectMembers(SplashScreenView object) {
    // These direct assignments compile only while the view's injected fields stay non-private and
    // keep these names.
    object._threadUtils = _threadUtils.get();
    object._settingsService = _settingsService.get();
    object._backgroundExecutor = _backgroundExecutor.get();
    object._deviceUtils = _deviceUtils.get();
    object._chromeCustomization = _chromeCustomization.get();
  }
}
