/*
 * Stand-in for Google Play services' com.google.android.gms.iid.InstanceID (Play services cannot be had).
 * No registration service is reachable, so getToken fails the way the SDK does when the service is missing.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class InstanceID
{
	private InstanceID() {}

	public static InstanceID getInstance(Context context)
	{
		return new InstanceID();
	}

	public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException
	{
		throw new IOException("SERVICE_NOT_AVAILABLE");
	}
}
