/*
 * Member injector for SignInOperation: attach requests the AuthenticationProvider binding and
 * Operation's members binding, and getDependencies lists both. injectMembers assigns the provider
 * and then delegates to the Operation injector for inherited fields. The null provide key passed
 * to the superclass gives Dagger no way to build the operation itself, which fits its constructor
 * needing a username and password.
 */
package br.com.solvanex.android.operation;

import br.com.solvanex.android.auth.AuthenticationProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SignInOperation$$InjectAdapter extends Binding<SignInOperation> implements MembersInjector<SignInOperation> {
  /**
   * Stays null until attach runs; injectMembers dereferences it.
   */
  private Binding<AuthenticationProvider> _authenticationProvider;
  private Binding<Operation> supertype;

  public SignInOperation$$InjectAdapter() {
    super(null, "members/br.com.solvanex.android.operation.SignInOperation", false, SignInOperation.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("br.com.solvanex.android.auth.AuthenticationProvider", SignInOperation.class, getClass().getClassLoader());
    supertype = (Binding<Operation>) linker.requestBinding("members/br.com.solvanex.android.operation.Operation", SignInOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_authenticationProvider);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(SignInOperation object) {
    object._authenticationProvider = _authenticationProvider.get();
    // Running the supertype injector after the own field keeps the subclass and inherited
    // injections together in one call.
    supertype.injectMembers(object);
  }

}
