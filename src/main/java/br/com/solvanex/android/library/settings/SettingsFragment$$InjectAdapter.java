/*
 * Provides a Dagger binding for SettingsFragment that both creates instances and fills their ten
 * injected fields. attach looks up one binding per dependency type through the Linker, keyed by
 * fully qualified class name. getDependencies reports all ten to the graph as members-injection
 * dependencies. get and injectMembers then copy each binding's value into the fragment's
 * package-private fields. attach must run before get or injectMembers, because until then every
 * binding field is null and the copy would throw a NullPointerException.
 */
package br.com.solvanex.android.library.settings;

import br.com.solvanex.android.analytics.AnalyticsTracker;
import br.com.solvanex.android.chrome.ChromeCustomization;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.push.PushService;
import br.com.solvanex.android.utils.AlertUtils;
import br.com.solvanex.android.utils.BackdoorUtils;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.FileUtils;
import br.com.solvanex.android.utils.FontUtils;
import br.com.solvanex.android.utils.StorageUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger adapter for the given class.
 */
public final class SettingsFragment$$InjectAdapter extends Binding<SettingsFragment> implements MembersInjector<SettingsFragment>, Provider<SettingsFragment> {
  /**
   * Each field holds the graph's binding for one dependency type and stays null until attach
   * assigns it.
   */
  private Binding<SettingsService> _settingsService;
  private Binding<StorageUtils> _storageUtils;
  private Binding<FileUtils> _fileUtils;
  private Binding<BackdoorUtils> _backdoorUtils;
  private Binding<AnalyticsTracker> _analyticsTracker;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<PushService> _pushService;
  private Binding<AlertUtils> _alertUtils;
  private Binding<ChromeCustomization> _chromeCustomization;
  private Binding<FontUtils> _fontUtils;

  public SettingsFragment$$InjectAdapter() {
    // The first key is the provides key and the second is the members-injection key with the
    // "members/" prefix; false marks the binding as not a singleton, so each get call builds a new
    // fragment.
    super("br.com.solvanex.android.library.settings.SettingsFragment", "members/br.com.solvanex.android.library.settings.SettingsFragment", false, SettingsFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    // SettingsFragment.class is passed as the requiring class, which the linker can name when a
    // binding cannot be resolved; the class loader lets it load the binding for that key.
    this._settingsService = (Binding<SettingsService>) linker.requestBinding("br.com.solvanex.android.configuration.SettingsService", SettingsFragment.class, getClass().getClassLoader());
    this._storageUtils = (Binding<StorageUtils>) linker.requestBinding("br.com.solvanex.android.utils.StorageUtils", SettingsFragment.class, getClass().getClassLoader());
    this._fileUtils = (Binding<FileUtils>) linker.requestBinding("br.com.solvanex.android.utils.FileUtils", SettingsFragment.class, getClass().getClassLoader());
    this._backdoorUtils = (Binding<BackdoorUtils>) linker.requestBinding("br.com.solvanex.android.utils.BackdoorUtils", SettingsFragment.class, getClass().getClassLoader());
    this._analyticsTracker = (Binding<AnalyticsTracker>) linker.requestBinding("br.com.solvanex.android.analytics.AnalyticsTracker", SettingsFragment.class, getClass().getClassLoader());
    this._deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("br.com.solvanex.android.utils.DeviceUtils", SettingsFragment.class, getClass().getClassLoader());
    this._pushService = (Binding<PushService>) linker.requestBinding("br.com.solvanex.android.push.PushService", SettingsFragment.class, getClass().getClassLoader());
    this._alertUtils = (Binding<AlertUtils>) linker.requestBinding("br.com.solvanex.android.utils.AlertUtils", SettingsFragment.class, getClass().getClassLoader());
    this._chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("br.com.solvanex.android.chrome.ChromeCustomization", SettingsFragment.class, getClass().getClassLoader());
    this._fontUtils = (Binding<FontUtils>) linker.requestBinding("br.com.solvanex.android.utils.FontUtils", SettingsFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All ten bindings go into the members-injection set and none into the get set, because the
    // fragment receives them through fields rather than constructor parameters.
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_storageUtils);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_backdoorUtils);
    injectMembersBindings.add(_analyticsTracker);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_pushService);
    injectMembersBindings.add(_alertUtils);
    injectMembersBindings.add(_chromeCustomization);
    injectMembersBindings.add(_fontUtils);
  }

  @Override
  public SettingsFragment get() {
    // The SettingsFragment constructor already injects itself through the application graph, and
    // injectMembers then assigns the same fields again from this adapter's bindings.
    SettingsFragment result = new SettingsFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SettingsFragment object) {
    // Each get call returns whatever the dependency's own binding yields, either a shared or a
    // fresh instance depending on how that binding is scoped.
    object._settingsService = _settingsService.get();
    object._storageUtils = _storageUtils.get();
    object._fileUtils = _fileUtils.get();
    object._backdoorUtils = _backdoorUtils.get();
    object._analyticsTracker = _analyticsTracker.get();
    object._deviceUtils = _deviceUtils.get();
    object._pushService = _pushService.get();
    object._alertUtils = _alertUtils.get();
    object._chromeCustomization = _chromeCustomization.get();
    object._fontUtils = _fontUtils.get();
  }
}
