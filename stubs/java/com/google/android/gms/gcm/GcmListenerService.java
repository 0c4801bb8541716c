/*
 * Stand-in for Google Play services' com.google.android.gms.gcm.GcmListenerService (Play services cannot be had).
 * A plain service: a started intent with the GCM receive action is handed to onMessageReceived with its extras, so a
 * push message can be delivered locally (e.g. by a test or "am startservice"); nothing arrives from outside.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service
{
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	public void onMessageReceived(String from, Bundle data) {}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null && ACTION_RECEIVE.equals(intent.getAction()))
		{
			Bundle extras = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
			String from = extras.getString("from");
			extras.remove("from");
			onMessageReceived(from, extras);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
