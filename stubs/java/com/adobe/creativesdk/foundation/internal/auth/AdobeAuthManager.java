/*
 * Stand-in for the sign-in SDK's com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager (the SDK cannot be had).
 * Holds the sign-in state. It never authenticates by itself: it starts signed out, and only a test may put an
 * account in place (setSignedInAccountForTesting); whatever the token is worth is decided by the server it is sent to.
 */
package com.adobe.creativesdk.foundation.internal.auth;

import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;

import java.util.ArrayList;
import java.util.List;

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
