package br.com.solvanex.android.auth;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for the {@link AuthProgressDialogFactory} class. This is necessary for Dagger to be able to create
 * one of these without an @Provides annotation.
 */
public final class AuthProgressDialogFactory$$InjectAdapter extends Binding<AuthProgressDialogFactory> implements Provider<AuthProgressDialogFactory> {
  public AuthProgressDialogFactory$$InjectAdapter() {
    // Dagger 1 keys: the first lets this class be provided, the "members/" key lets it be
    // member-injected, and true makes it a singleton, matching @Singleton.
    super("br.com.solvanex.android.auth.AuthProgressDialogFactory", "members/br.com.solvanex.android.auth.AuthProgressDialogFactory", true, AuthProgressDialogFactory.class);
  }

  @Override
  public AuthProgressDialogFactory get() {
    // The class has no injected fields, so no injectMembers step follows construction.
    AuthProgressDialogFactory result = new AuthProgressDialogFactory();
    return result;
  }
}
