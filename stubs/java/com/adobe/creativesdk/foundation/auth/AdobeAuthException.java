/*
 * Stand-in for the sign-in SDK's com.adobe.creativesdk.foundation.auth.AdobeAuthException (the SDK cannot be had).
 */
package com.adobe.creativesdk.foundation.auth;

public class AdobeAuthException extends Exception
{
	public AdobeAuthException(String message)
	{
		super(message);
	}
}
