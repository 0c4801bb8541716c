/*
 * Builds and injects the singleton AuthenticationModel. attach resolves seven bindings by key. Two
 * of them, SignalFactory and AuthenticationProvider, feed the constructor, and the other five fill
 * package-private fields. get runs the constructor with the first two and then calls injectMembers
 * for the rest, so the model's fields are populated only after its constructor has returned.
 */
package br.com.solvanex.android.auth;

import br.com.solvanex.android.collectionview.pinning.PinManager;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.operation.OperationFactory;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.DatabaseUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for the {@link AuthenticationModel} class. This is necessary for Dagger to be able to create
 * one of these without an @Provides annotation.
 */
public final class AuthenticationModel$$InjectAdapter extends Binding<AuthenticationModel> implements MembersInjector<AuthenticationModel>, Provider<AuthenticationModel> {
  private Binding<OperationFactory> _operationFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<PinManager> _pinManager;
  private Binding<DatabaseUtils> _databaseUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<AuthenticationProvider> _authenticationProvider;
  private Binding<SignalFactory> _signalFactory;

  public AuthenticationModel$$InjectAdapter() {
    // The true flag marks this binding as a singleton, matching the @Singleton annotation on the
    // model.
    super("br.com.solvanex.android.auth.AuthenticationModel", "members/br.com.solvanex.android.auth.AuthenticationModel", true, AuthenticationModel.class);
  }

  @Override
  public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>)linker.requestBinding("br.com.solvanex.android.signal.SignalFactory", AuthenticationModel.class, getClass().getClassLoader());
    _authenticationProvider = (Binding<AuthenticationProvider>)linker.requestBinding("br.com.solvanex.android.auth.AuthenticationProvider", AuthenticationModel.class, getClass().getClassLoader());
    _operationFactory = (Binding<OperationFactory>)linker.requestBinding("br.com.solvanex.android.operation.OperationFactory", AuthenticationModel.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>)linker.requestBinding("br.com.solvanex.android.utils.concurrent.BackgroundExecutor", AuthenticationModel.class, getClass().getClassLoader());
    _pinManager = (Binding<PinManager>)linker.requestBinding("br.com.solvanex.android.collectionview.pinning.PinManager", AuthenticationModel.class, getClass().getClassLoader());
    _databaseUtils = (Binding<DatabaseUtils>)linker.requestBinding("br.com.solvanex.android.utils.DatabaseUtils", AuthenticationModel.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>)linker.requestBinding("br.com.solvanex.android.configuration.SettingsService", AuthenticationModel.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Constructor arguments go into getBindings and field targets into injectMembersBindings. For
    // example, SignalFactory is needed before new can be called, while SettingsService is needed
    // only once the object exists.
    getBindings.add(_signalFactory);
    getBindings.add(_authenticationProvider);
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_pinManager);
    injectMembersBindings.add(_databaseUtils);
    injectMembersBindings.add(_settingsService);
  }

  @Override
  public AuthenticationModel get() {
    // The constructor subscribes to the provider's changed signal before this call sets
    // _settingsService, _pinManager and the other fields. The constructor body itself therefore
    // must not use those fields.
    AuthenticationModel result = new AuthenticationModel(_signalFactory.get(), _authenticationProvider.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AuthenticationModel object) {
    // The five assignments do not depend on one another. Because injectMembers is public, it can
    // also fill the same fields on a model built elsewhere without running the constructor.
    object._operationFactory = _operationFactory.get();
    object._executor = _executor.get();
    object._pinManager = _pinManager.get();
    object._databaseUtils = _databaseUtils.get();
    object._settingsService = _settingsService.get();
  }
}
