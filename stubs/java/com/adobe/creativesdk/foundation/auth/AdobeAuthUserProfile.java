/*
 * Stand-in for the sign-in SDK's com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile (the SDK cannot be had):
 * the signed-in account's id and display name.
 */
package com.adobe.creativesdk.foundation.auth;

public class AdobeAuthUserProfile
{
	private final String _adobeId;
	private final String _displayName;

	public AdobeAuthUserProfile(String adobeId, String displayName)
	{
		_adobeId = adobeId;
		_displayName = displayName;
	}

	public String getAdobeID()
	{
		return _adobeId;
	}

	public String getDisplayName()
	{
		return _displayName;
	}
}
