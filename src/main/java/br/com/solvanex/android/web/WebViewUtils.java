/*
 * Applies the app's viewer settings to a WebView: DOM storage, database storage, JavaScript, and
 * an application cache in the app's cache directory. Remote contents debugging is turned on only
 * in debuggable builds. The class holds no state and is created as a singleton by injection.
 */
package br.com.solvanex.android.web;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;

import br.com.solvanex.android.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class WebViewUtils
{
	/**
	 * Constructor called through dependency injection.
	 */
	@Inject
	public WebViewUtils()
	{
	}

	/**
	 * Applies common settings to a WebView.
	 *
	 * @param webview
	 * 		The WebView to update.
	 */
	@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
	public void applyViewerConfig(final WebView webview)
	{
		final WebSettings settings = webview.getSettings();
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setJavaScriptEnabled(true);
		settings.setAppCachePath(MainApplication.getApplication().getCacheDir().getAbsolutePath());
		settings.setAppCacheEnabled(true);
		// FLAG_DEBUGGABLE reflects the manifest's debuggable attribute.
		// setWebContentsDebuggingEnabled is static, so it applies to every WebView in the process,
		// not only this one.
		if ((MainApplication.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
		{
			WebView.setWebContentsDebuggingEnabled(true);
		}
	}
}
