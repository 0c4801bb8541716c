/*
 * Stand-in for Google Play services' com.google.android.gms.iid.InstanceID (Play services cannot be had).
 * There is no registration service to ask, so getToken makes the app instance's token itself (random) and keeps it
 * in the app's storage, as the service keeps one token per app instance, sender and scope.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID
{
	private final SharedPreferences _tokens;

	private InstanceID(Context context)
	{
		_tokens = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context)
	{
		return new InstanceID(context);
	}

	public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException
	{
		String key = authorizedEntity + "|" + scope;
		String token = _tokens.getString(key, null);
		if (token == null)
		{
			token = UUID.randomUUID().toString();
			_tokens.edit().putString(key, token).commit();
		}
		return token;
	}
}
