/*
 * Stand-in for the sign-in SDK's com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager (the SDK cannot be had).
 * The UI-facing face of the internal AdobeAuthManager. There is no identity service to sign in against, so login()
 * signs in the stand-in's account (AdobeAuthManager) without a sign-in page and tells the clients it succeeded.
 */
package com.adobe.creativesdk.foundation.auth;

import android.app.Activity;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;

import java.util.ArrayList;
import java.util.List;

public class AdobeUXAuthManager
{
	private static final AdobeUXAuthManager INSTANCE = new AdobeUXAuthManager();

	private final List<IAdobeAuthLoginObserver> _loginClients = new ArrayList<>();

	private AdobeUXAuthManager() {}

	public static AdobeUXAuthManager getSharedAuthManager()
	{
		return INSTANCE;
	}

	public boolean isAuthenticated()
	{
		return AdobeAuthManager.sharedAuthManager().isAuthenticated();
	}

	public AdobeAuthUserProfile getUserProfile()
	{
		return AdobeAuthManager.sharedAuthManager().getUserProfile();
	}

	public synchronized void registerLoginClient(IAdobeAuthLoginObserver client)
	{
		if (client != null && !_loginClients.contains(client))
			_loginClients.add(client);
	}

	public synchronized void unregisterLoginClient(IAdobeAuthLoginObserver client)
	{
		_loginClients.remove(client);
	}

	/** Signs in the stand-in's account and tells every registered client. */
	public void login(Activity activity)
	{
		List<IAdobeAuthLoginObserver> clients;
		synchronized (this)
		{
			clients = new ArrayList<>(_loginClients);
		}
		AdobeAuthUserProfile profile = AdobeAuthManager.sharedAuthManager().login();
		for (IAdobeAuthLoginObserver client : clients)
			client.onSuccess(profile);
	}

	public void logout()
	{
		AdobeAuthManager.sharedAuthManager().logout();
	}
}
