/*
 * Operation that signs a user in by passing the stored username and password to the injected
 * authentication provider; it is marked cancelable.
 */
package br.com.solvanex.android.operation;

import br.com.solvanex.android.auth.AuthenticationProvider;

import javax.inject.Inject;

public class SignInOperation extends Operation<Void> {	
	@Inject AuthenticationProvider _authenticationProvider;

	private final String _username;
	private final String _password;

	protected SignInOperation(String username, String password) {
		super(true);
		_username = username;
		_password = password;
		// Set after the super call, overriding whatever default Operation gives this inherited
		// flag.
		_isCancelable = true;
	}

	@Override
	protected void doWork() throws Throwable {
		// The third argument is always null here.
		_authenticationProvider.authenticate(_username, _password, null);
	}
}
