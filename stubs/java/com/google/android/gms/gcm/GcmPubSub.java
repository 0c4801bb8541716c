/*
 * Stand-in for Google Play services' com.google.android.gms.gcm.GcmPubSub (Play services cannot be had).
 * subscribe checks the token and topic name as the SDK does; there is no messaging service to send the subscription
 * to, so nothing is sent.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.regex.Pattern;

public class GcmPubSub
{
	private static final Pattern TOPIC = Pattern.compile("/topics/[a-zA-Z0-9-_.~%]{1,900}");

	private GcmPubSub() {}

	public static GcmPubSub getInstance(Context context)
	{
		return new GcmPubSub();
	}

	public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException
	{
		if (registrationToken == null || registrationToken.isEmpty())
			throw new IllegalArgumentException("Invalid appInstanceToken: " + registrationToken);
		if (topic == null || !TOPIC.matcher(topic).matches())
			throw new IllegalArgumentException("Invalid topic name: " + topic);
	}
}
