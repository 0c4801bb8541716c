/*
 * Injector and provider for SignOutOperation. Unlike the sign-in adapter, it passes a real provide
 * key, so Dagger can build instances itself: get calls the no-argument constructor and then
 * injectMembers. injectMembers sets the AuthenticationProvider field and then runs the Operation
 * members injector. attach must run first so both bindings exist. The singleton flag is false, so
 * each get returns a new operation.
 */
package br.com.solvanex.android.operation;

import br.com.solvanex.android.auth.AuthenticationProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SignOutOperation$$InjectAdapter extends Binding<SignOutOperation> implements Provider<SignOutOperation>, MembersInjector<SignOutOperation> {
  private Binding<AuthenticationProvider> _authenticationProvider;
  private Binding<Operation> supertype;

  public SignOutOperation$$InjectAdapter() {
    // The first key is the provide key; a non-null value here, compared with the null in the
    // sign-in adapter, is what lets this class be requested directly.
    super("br.com.solvanex.android.operation.SignOutOperation", "members/br.com.solvanex.android.operation.SignOutOperation", false, SignOutOperation.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("br.com.solvanex.android.auth.AuthenticationProvider", SignOutOperation.class, getClass().getClassLoader());
    supertype = (Binding<Operation>) linker.requestBinding("members/br.com.solvanex.android.operation.Operation", SignOutOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_authenticationProvider);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SignOutOperation get() {
    SignOutOperation result = new SignOutOperation();
    // Injection happens before the instance is returned, so callers never see it with a null
    // provider.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SignOutOperation object) {
    object._authenticationProvider = _authenticationProvider.get();
    supertype.injectMembers(object);
  }

}
