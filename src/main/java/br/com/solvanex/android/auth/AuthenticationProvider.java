package br.com.solvanex.android.auth;

import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.signal.Signal;

/**
 * Provides a front end for authenticating users against a particular service.
 */
public interface AuthenticationProvider {

    /**
     * Authenticates the user.
     * 
     * @param username
     *            Username of user
     * @param password
     *            Password of user
     * @param encryptedUsername
     *            Encrypted username of user
     * @return true if the authentication was successful, otherwise false
     * @throws Exception
     *             If authenticating via the underlying service failed.
     * @see {@link AuthenticationModel#signIn(String, String)}
     */
    public boolean authenticate(String username, String password, String encryptedUsername) throws Exception;

    /**
     * De-authenticates the user
     */
    public void logout();

    /**
     * If the content's publication has authentication.
     */
    public boolean isAuthenticationEnabled();

    /**
     * Determines if the user is authenticated.
     * @return true if the user is authenticated, otherwise false
     */
    public boolean isAuthenticated();

    /**
     * Returns true if we are authenticating by using a webView, as opposed to a native view that is part of the app.
     */
    public boolean isAuthenticationUsingWebView();

    /**
     * AuthenticationModel handles "isAuthenticated" and "isAuthenticationEnabled" from this signal
     * and unboxes the new value of "isAuthenticated" as a Boolean, so that value must not be null.
     */
    public Signal<PropertyChange<AuthenticationProvider>> getChangedSignal();

}
