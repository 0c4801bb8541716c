/*
 * Stand-in for the sign-in SDK's com.adobe.creativesdk.foundation.internal.auth.IAdobeAuthLogoutObserver
 * (the SDK cannot be had): told how a logout ended.
 */
package com.adobe.creativesdk.foundation.internal.auth;

import com.adobe.creativesdk.foundation.auth.AdobeAuthException;

public interface IAdobeAuthLogoutObserver
{
	void onSuccess();

	void onError(AdobeAuthException e);
}
