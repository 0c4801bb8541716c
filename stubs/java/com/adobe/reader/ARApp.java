/*
 * Stand-in for the document reader library's com.adobe.reader.ARApp (the library cannot be had).
 * The app module lists it for static injection: it keeps the application context the graph hands it,
 * which is what the library reads its resources through.
 */
package com.adobe.reader;

import android.content.Context;

import javax.inject.Inject;

public class ARApp
{
	@Inject
	static Context sAppContext;

	private ARApp() {}

	public static Context getAppContext()
	{
		return sAppContext;
	}
}
