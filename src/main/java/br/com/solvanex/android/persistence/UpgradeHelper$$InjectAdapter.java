/*
 * Builds UpgradeHelper instances for Dagger and injects its seven fields. attach asks the Linker
 * for a binding per dependency key, and getDependencies reports all seven as members-injection
 * needs. get calls the no-argument constructor and then injectMembers. attach has to run first,
 * because get and injectMembers read the binding fields it fills.
 */
package br.com.solvanex.android.persistence;

import br.com.solvanex.android.analytics.AnalyticsAppEvents;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.entitlement.EntitlementService;
import br.com.solvanex.android.utils.FileUtils;
import br.com.solvanex.android.utils.SharedPreferencesFactory;
import br.com.solvanex.android.utils.StorageUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class UpgradeHelper$$InjectAdapter extends Binding<UpgradeHelper> implements MembersInjector<UpgradeHelper>, Provider<UpgradeHelper> {
  private Binding<SharedPreferencesFactory> _sharedPreferencesFactory;
  private Binding<EntitlementService> _entitlementService;
  private Binding<FileUtils> _fileUtils;
  private Binding<BackgroundExecutor> _backgroundExecutor;
  private Binding<StorageUtils> _storageUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<AnalyticsAppEvents> _appEvents;

  public UpgradeHelper$$InjectAdapter() {
    // The first key identifies the provided type and the second its members-injection form. The
    // true flag marks the binding as a singleton, so the graph keeps one UpgradeHelper.
    super("br.com.solvanex.android.persistence.UpgradeHelper", "members/br.com.solvanex.android.persistence.UpgradeHelper", true, UpgradeHelper.class);
  }
  @Override
  public void attach(Linker linker) {
    // Each key is a fully qualified class name. UpgradeHelper.class is recorded as the requester,
    // and this adapter's class loader is passed for loading the dependency's binding.
    _sharedPreferencesFactory = (Binding<SharedPreferencesFactory>)linker.requestBinding("br.com.solvanex.android.utils.SharedPreferencesFactory", UpgradeHelper.class, getClass().getClassLoader());
    _entitlementService = (Binding<EntitlementService>)linker.requestBinding("br.com.solvanex.android.entitlement.EntitlementService", UpgradeHelper.class, getClass().getClassLoader());
    _fileUtils = (Binding<FileUtils>)linker.requestBinding("br.com.solvanex.android.utils.FileUtils", UpgradeHelper.class, getClass().getClassLoader());
    _backgroundExecutor = (Binding<BackgroundExecutor>)linker.requestBinding("br.com.solvanex.android.utils.concurrent.BackgroundExecutor", UpgradeHelper.class, getClass().getClassLoader());
    _storageUtils = (Binding<StorageUtils>)linker.requestBinding("br.com.solvanex.android.utils.StorageUtils", UpgradeHelper.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>)linker.requestBinding("br.com.solvanex.android.configuration.SettingsService", UpgradeHelper.class, getClass().getClassLoader());
    _appEvents = (Binding<AnalyticsAppEvents>)linker.requestBinding("br.com.solvanex.android.analytics.AnalyticsAppEvents", UpgradeHelper.class, getClass().getClassLoader());
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_sharedPreferencesFactory);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_backgroundExecutor);
    injectMembersBindings.add(_storageUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_appEvents);
  }
  @Override
  public UpgradeHelper get() {
    // Constructs first and injects second, so UpgradeHelper's constructor cannot rely on any
    // injected field.
    UpgradeHelper result = new UpgradeHelper();
    injectMembers(result);
    return result;
  }
  @Override
  public void injectMembers(UpgradeHelper object) {
    // Each get may build a new instance or return a shared one, depending on that dependency's
    // binding. Fields are assigned directly, so they must stay visible to this package.
    object._sharedPreferencesFactory = _sharedPreferencesFactory.get();
    object._entitlementService = _entitlementService.get();
    object._fileUtils = _fileUtils.get();
    object._backgroundExecutor = _backgroundExecutor.get();
    object._storageUtils = _storageUtils.get();
    object._settingsService = _settingsService.get();
    object._appEvents = _appEvents.get();
  }
}
