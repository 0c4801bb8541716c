/*
 * Stand-in for Google Play services' com.google.android.gms.gcm.GcmPubSub (Play services cannot be had).
 * There is no messaging service to subscribe at, so subscribe fails the way the SDK does when the service is missing.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class GcmPubSub
{
	private GcmPubSub() {}

	public static GcmPubSub getInstance(Context context)
	{
		return new GcmPubSub();
	}

	public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException
	{
		throw new IOException("SERVICE_NOT_AVAILABLE");
	}
}
