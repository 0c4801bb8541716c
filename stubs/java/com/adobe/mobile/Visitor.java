/*
 * Stand-in for the analytics SDK's com.adobe.mobile.Visitor (the SDK cannot be had).
 */
package com.adobe.mobile;

public final class Visitor
{
	private Visitor() {}

	/** No marketing-cloud service is reached, so there is no id; callers fall back to the device id. */
	public static String getMarketingCloudId()
	{
		return null;
	}
}
