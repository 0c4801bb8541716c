/*
 * Stand-in for the analytics SDK's com.adobe.mobile.MobilePrivacyStatus (the SDK cannot be had).
 */
package com.adobe.mobile;

public enum MobilePrivacyStatus
{
	MOBILE_PRIVACY_STATUS_OPT_IN,
	MOBILE_PRIVACY_STATUS_OPT_OUT,
	MOBILE_PRIVACY_STATUS_UNKNOWN
}
