/*
 * Gives Dagger a way both to create the singleton AuthenticationHandlerFactory and to inject its
 * single field. attach resolves the ObjectGraph binding and getDependencies lists it as a members
 * dependency. get calls the no-argument constructor and then injectMembers, so a factory returned
 * from get always has _applicationGraph set.
 */
package br.com.solvanex.android.auth;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for the {@link AuthenticationHandlerFactory} class. This is necessary for Dagger to be able to create
 * one of these without an @Provides annotation.
 */
public final class AuthenticationHandlerFactory$$InjectAdapter extends Binding<AuthenticationHandlerFactory> implements MembersInjector<AuthenticationHandlerFactory>, Provider<AuthenticationHandlerFactory> {
  private Binding<ObjectGraph> _applicationGraph;

  public AuthenticationHandlerFactory$$InjectAdapter() {
    super("br.com.solvanex.android.auth.AuthenticationHandlerFactory", "members/br.com.solvanex.android.auth.AuthenticationHandlerFactory", true, AuthenticationHandlerFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    _applicationGraph = (Binding<ObjectGraph>)linker.requestBinding("dagger.ObjectGraph", AuthenticationHandlerFactory.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_applicationGraph);
  }

  @Override
  public AuthenticationHandlerFactory get() {
    AuthenticationHandlerFactory result = new AuthenticationHandlerFactory();
    // Without this step createAuthenticationHandler would call inject on a null graph. The graph
    // set here is the one that later fills each new handler's fields.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AuthenticationHandlerFactory object) {
    object._applicationGraph = _applicationGraph.get();
  }
}
