/*
 * Operation that logs the current user out through the injected authentication provider; it takes
 * no arguments, so Dagger can create it directly.
 */
package br.com.solvanex.android.operation;

import br.com.solvanex.android.auth.AuthenticationProvider;

import javax.inject.Inject;

public class SignOutOperation extends Operation<Void> {	
	@Inject AuthenticationProvider _authenticationProvider;

	protected SignOutOperation() {
		super(true);
	}

	@Override
	protected void doWork() throws Throwable {
		// Throws a NullPointerException if the operation was built without member injection.
		_authenticationProvider.logout();
	}
}
