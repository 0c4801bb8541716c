/*
 * Creates a ChromeAlertDialog on the current activity, styled with the SETTINGS chrome style and
 * the injected FontUtils. When no activity is current it logs an error and returns null, so
 * callers must check the result. The service fields are filled by field injection after
 * construction.
 */
package br.com.solvanex.android.utils;

import android.app.Activity;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.chrome.ChromeAlertDialog;
import br.com.solvanex.android.chrome.ChromeCustomization;
import br.com.solvanex.android.chrome.ChromeStyleDescriptor;
import br.com.solvanex.android.chrome.ChromeViewType;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AlertUtils
{
	@Inject
	public AlertUtils()
	{
	}

	public ChromeAlertDialog createAlertBuilder()
	{
		ChromeAlertDialog dialog = null;

		// A dialog needs an activity context; with no current activity, the method goes straight
		// to logging.
		Activity currentActivity = MainApplication.getCurrentActivity();

		if (currentActivity != null)
		{
			ChromeStyleDescriptor ccsd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.SETTINGS);
			dialog = new ChromeAlertDialog(MainApplication.getCurrentActivity(), ccsd, _fontUtils);
		}
		else
			DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot create dialog because the currentActivity is null");

		// Null whenever currentActivity was null at the check.
		return dialog;
	}

	/**
	 * Package-private so the generated adapter can assign them; only _chromeCustomization and
	 * _fontUtils are read in this class.
	 */
	@Inject PreferencesService _preferencesService;
	@Inject NetworkUtils _networkUtils;
	@Inject ThreadUtils _threadUtils;
	@Inject ChromeCustomization _chromeCustomization;
	@Inject FontUtils _fontUtils;
}
