/*
 * Stand-in for the sign-in SDK's login observer (the SDK cannot be had): told how a login attempt ended.
 */
package com.adobe.creativesdk.foundation.auth;

public interface IAdobeAuthLoginObserver
{
	void onSuccess(AdobeAuthUserProfile profile);

	void onError(AdobeAuthException e);
}
