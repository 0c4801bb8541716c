/*
 * Lets Dagger fill the injected fields of an AuthenticationHandler that was built elsewhere.
 * attach resolves the ThreadUtils and AuthenticationModel bindings by key, getDependencies reports
 * both as members-injection dependencies, and injectMembers copies each binding's instance into
 * the handler's package-private fields, so attach must run before injectMembers.
 */
package br.com.solvanex.android.auth;

import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for the {@link AuthenticationHandler} class. This is necessary for Dagger to be able to create
 * one of these without an @Provides annotation.
 */
public final class AuthenticationHandler$$InjectAdapter extends Binding<AuthenticationHandler> implements MembersInjector<AuthenticationHandler> {
  private Binding<ThreadUtils> _threadUtils;
  private Binding<AuthenticationModel> _authenticationModel;

  public AuthenticationHandler$$InjectAdapter() {
    // A null provide key and a false singleton flag mean the graph never constructs handlers
    // itself. The handler's constructor needs a fragment, so only members injection is offered
    // here.
    super(null, "members/br.com.solvanex.android.auth.AuthenticationHandler", false, AuthenticationHandler.class);
  }

  @Override
  public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("br.com.solvanex.android.utils.concurrent.ThreadUtils", AuthenticationHandler.class, getClass().getClassLoader());
    _authenticationModel = (Binding<AuthenticationModel>)linker.requestBinding("br.com.solvanex.android.auth.AuthenticationModel", AuthenticationHandler.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_authenticationModel);
  }

  @Override
  public void injectMembers(AuthenticationHandler object) {
    object._threadUtils = _threadUtils.get();
    object._authenticationModel = _authenticationModel.get();
  }
}
