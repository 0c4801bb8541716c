/*
 * Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging (Play services cannot be had):
 * only the scope constant the app passes to InstanceID.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging
{
	public static final String INSTANCE_ID_SCOPE = "GCM";

	private GoogleCloudMessaging() {}
}
