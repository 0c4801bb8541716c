/*
 * Builds app-level analytics metrics once, in the constructor: build kind, viewer version, package
 * name, publication id and app label, each stored under the "dps.app." prefix through the
 * inherited setData, which drops null or blank values.
 */
package br.com.solvanex.android.analytics.metrics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.utils.ConfigurationUtils;

/**
 * Contains the {@link AnalyticsMetrics} implementation for app specific metrics
 */
public class AppMetrics extends AnalyticsMetrics
{
	/**
	 * getPrefix reads this field on every call, so reassigning it changes the keys used by later
	 * reads and writes but not keys already stored.
	 */
	public static String APP_PREFIX = "dps.app.";

	/**
	 * Constructs the AppMetrics with the publication Id
	 * 
	 * @param publicationId The publication Id that will be used to set the metrics
	 */
	public AppMetrics(String publicationId)
	{
		Context appContext = MainApplication.getAppContext();

		// "Development" when ConfigurationUtils reports a development build for the app context,
		// otherwise "Distribution".
		setData("viewerType", ConfigurationUtils.isDevelopmentBuild(appContext)
				? "Development"
				: "Distribution");
		setData("viewerVer", MainApplication.getViewerVersion());

		String packageName = appContext.getPackageName();
		PackageManager packageManager = appContext.getPackageManager();

		setData("pubName", packageName);
		setData("pubId", publicationId);

		try
		{
			// If the lookup throws NameNotFoundException, pubTitle is simply left out and the
			// other keys stay set.
			ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			// String.valueOf would turn a null label into the text "null" rather than leaving the
			// key out.
			String applicationName = String.valueOf(packageManager.getApplicationLabel(appInfo));
			setData("pubTitle", applicationName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			DpsLog.d(DpsLogCategory.ANALYTICS,
				"Could not get the application name, because the package name is invalid.");
		}
	}

	@Override
	public String getPrefix()
	{
		return APP_PREFIX;
	}

}
