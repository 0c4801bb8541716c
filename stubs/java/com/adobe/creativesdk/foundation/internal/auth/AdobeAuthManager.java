/*
 * Stand-in for the sign-in SDK's com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager (the SDK cannot be had).
 * Holds the sign-in state. It starts signed out; login() signs in the stand-in's account, one of the stand-in server's
 * users, with an access token made here (a test may put another account in place with setSignedInAccountForTesting);
 * whatever the token is worth is decided by the server it is sent to.
 */
package com.adobe.creativesdk.foundation.internal.auth;

import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AdobeAuthManager
{
	private static final AdobeAuthManager INSTANCE = new AdobeAuthManager();

	private final List<IAdobeAuthLogoutObserver> _logoutClients = new ArrayList<>();
	private AdobeAuthUserProfile _profile;
	private String _accessToken;

	private AdobeAuthManager() {}

	public static AdobeAuthManager sharedAuthManager()
	{
		return INSTANCE;
	}

	public synchronized boolean isAuthenticated()
	{
		return _profile != null && _accessToken != null;
	}

	public synchronized AdobeAuthUserProfile getUserProfile()
	{
		return _profile;
	}

	synchronized String getAccessToken()
	{
		return _accessToken;
	}

	/** Signs in the stand-in's account with a new access token. */
	public synchronized AdobeAuthUserProfile login()
	{
		_profile = new AdobeAuthUserProfile("editor@example.com", "Editor");
		_accessToken = UUID.randomUUID().toString();
		return _profile;
	}

	/** For tests only: puts an account in place as if a login had happened. */
	public synchronized void setSignedInAccountForTesting(AdobeAuthUserProfile profile, String accessToken)
	{
		_profile = profile;
		_accessToken = accessToken;
	}

	public synchronized void registerLogoutClient(IAdobeAuthLogoutObserver client)
	{
		if (client != null && !_logoutClients.contains(client))
			_logoutClients.add(client);
	}

	public synchronized void unregisterLogoutClient(IAdobeAuthLogoutObserver client)
	{
		_logoutClients.remove(client);
	}

	/** Forgets the account and tells the logout clients it succeeded. */
	public void logout()
	{
		List<IAdobeAuthLogoutObserver> clients;
		synchronized (this)
		{
			_profile = null;
			_accessToken = null;
			clients = new ArrayList<>(_logoutClients);
		}
		for (IAdobeAuthLogoutObserver client : clients)
			client.onSuccess();
	}
}
