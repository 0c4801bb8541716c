/*
 * Stand-in for the analytics SDK's com.adobe.mobile.Config (the SDK cannot be had).
 * Keeps the values it is given in memory; the privacy status starts UNKNOWN, as in the SDK.
 */
package com.adobe.mobile;

import android.app.Activity;
import android.content.Context;

public final class Config
{
	private static volatile Context _context;
	private static volatile MobilePrivacyStatus _privacyStatus = MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_UNKNOWN;
	private static volatile String _pushIdentifier;
	private static volatile boolean _debugLogging;
	private static volatile int _smallIconResourceId;

	private Config() {}

	public static void setContext(Context context)
	{
		_context = context == null ? null : context.getApplicationContext();
	}

	public static void setSmallIconResourceId(int resourceId)
	{
		_smallIconResourceId = resourceId;
	}

	public static MobilePrivacyStatus getPrivacyStatus()
	{
		return _privacyStatus;
	}

	public static void setPrivacyStatus(MobilePrivacyStatus status)
	{
		_privacyStatus = status;
	}

	public static void setDebugLogging(Boolean debugLogging)
	{
		_debugLogging = debugLogging != null && debugLogging;
	}

	public static void setPushIdentifier(String registrationId)
	{
		_pushIdentifier = registrationId;
	}

	/** The push id last given (for tests). */
	public static String getPushIdentifier()
	{
		return _pushIdentifier;
	}

	/** No user identifier is ever set by the app. */
	public static String getUserIdentifier()
	{
		return null;
	}

	public static void collectLifecycleData(Activity activity)
	{
		Analytics.record("lifecycle.resume", activity == null ? null : activity.getClass().getSimpleName(), null);
	}

	public static void pauseCollectingLifecycleData()
	{
		Analytics.record("lifecycle.pause", null, null);
	}
}
