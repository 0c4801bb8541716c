/*
 * Stand-in for the sign-in SDK's com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService
 * (the SDK cannot be had): hands out the access token of the signed-in account, or null when nobody is signed in.
 */
package com.adobe.creativesdk.foundation.internal.auth;

public class AdobeAuthIdentityManagementService
{
	private static final AdobeAuthIdentityManagementService INSTANCE = new AdobeAuthIdentityManagementService();

	private AdobeAuthIdentityManagementService() {}

	public static AdobeAuthIdentityManagementService getSharedInstance()
	{
		return INSTANCE;
	}

	public String getAccessToken()
	{
		return AdobeAuthManager.sharedAuthManager().getAccessToken();
	}
}
