/*
 * Stand-in for Google Play services' com.google.android.gms.common.GoogleApiAvailability (Play services cannot be had).
 * Answers that Play services are available, so the app's push registration runs (InstanceID makes the token).
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability
{
	private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

	private GoogleApiAvailability() {}

	public static GoogleApiAvailability getInstance()
	{
		return INSTANCE;
	}

	public int isGooglePlayServicesAvailable(Context context)
	{
		return ConnectionResult.SUCCESS;
	}

	/** There is no store to install Play services from, so nothing is user-resolvable. */
	public boolean isUserResolvableError(int errorCode)
	{
		return false;
	}

	public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode)
	{
		return new AlertDialog.Builder(activity)
			.setMessage("Google Play services are not available (" + errorCode + ")")
			.setPositiveButton(android.R.string.ok, null)
			.create();
	}
}
