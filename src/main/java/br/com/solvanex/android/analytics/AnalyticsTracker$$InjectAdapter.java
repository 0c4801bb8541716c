/*
 * Builds AnalyticsTracker instances for Dagger's object graph and fills their five injected
 * fields. The linker first calls attach, which resolves one binding per dependency by its
 * class-name key. getDependencies then reports those bindings so the graph can link them. get
 * constructs the tracker through the no-argument constructor and hands it to injectMembers, which
 * copies each binding's value into the tracker's package-private fields.
 */
package br.com.solvanex.android.analytics;

import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.utils.AlertUtils;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.NetworkUtils;
import br.com.solvanex.android.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that constructs {@code AnalyticsTracker} and injects its fields.
 */
public final class AnalyticsTracker$$InjectAdapter extends Binding<AnalyticsTracker> implements MembersInjector<AnalyticsTracker>, Provider<AnalyticsTracker> {
  /**
   * Each field holds the resolved binding for one dependency and stays null until attach runs, so
   * get or injectMembers called before attach ends in a NullPointerException.
   */
  private Binding<AlertUtils> _alertUtils;
  private Binding<PreferencesService> _preferencesService;
  private Binding<SettingsService> _settingsService;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<DeviceUtils> _deviceUtils;

  public AnalyticsTracker$$InjectAdapter() {
    // The first key names the provided type and the members/ key names field injection; true marks
    // a singleton binding, matching the @Singleton on AnalyticsTracker.
    super("br.com.solvanex.android.analytics.AnalyticsTracker", "members/br.com.solvanex.android.analytics.AnalyticsTracker", true, AnalyticsTracker.class);
  }

  @Override
  public void attach(Linker linker) {
    _alertUtils = (Binding<AlertUtils>)linker.requestBinding("br.com.solvanex.android.utils.AlertUtils", AnalyticsTracker.class, getClass().getClassLoader());
    _preferencesService = (Binding<PreferencesService>)linker.requestBinding("br.com.solvanex.android.utils.PreferencesService", AnalyticsTracker.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>)linker.requestBinding("br.com.solvanex.android.configuration.SettingsService", AnalyticsTracker.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>)linker.requestBinding("br.com.solvanex.android.utils.NetworkUtils", AnalyticsTracker.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("br.com.solvanex.android.utils.DeviceUtils", AnalyticsTracker.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five go into the members set and none into getBindings, because the constructor takes no
    // arguments and every dependency arrives through a field.
    injectMembersBindings.add(_alertUtils);
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_deviceUtils);
  }

  @Override
  public AnalyticsTracker get() {
    AnalyticsTracker result = new AnalyticsTracker();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AnalyticsTracker object) {
    // These direct writes work only because this adapter sits in AnalyticsTracker's package and
    // the fields are package-private.
    object._alertUtils = _alertUtils.get();
    object._preferencesService = _preferencesService.get();
    object._settingsService = _settingsService.get();
    object._networkUtils = _networkUtils.get();
    object._deviceUtils = _deviceUtils.get();
  }
}
