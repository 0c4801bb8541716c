/*
 * Entitlement error whose user-facing message comes from an app string resource chosen by the
 * error code. INVALID_PURCHASE, PROJECT_CONFIGURATION and INVALID_CREDENTIALS each map to one
 * string. Any other code yields null, so callers must handle a missing message.
 */
package br.com.solvanex.android.entitlement;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.ViewerException;
import br.com.solvanex.android.ViewerExceptionCode;

public class EntitlementException extends ViewerException {
	private static final long serialVersionUID = 1L;

	public EntitlementException(ViewerExceptionCode errorCode, String msg) {
		super(errorCode, msg);
	}

	public EntitlementException(ViewerExceptionCode errorCode, String msg, boolean isTemporary) {
		super(errorCode, msg, isTemporary);
	}

	@Override
	public String getUserFacingErrorMessage() {
		String result = null;
		switch (getErrorCode()) {
			case INVALID_PURCHASE:
				result = MainApplication.getResourceString(R.string.alert_invalid_purchase);
				break;
			case PROJECT_CONFIGURATION:
				result = MainApplication.getResourceString(R.string.alert_missing_shared_secret);
				break;
			case INVALID_CREDENTIALS:
				result = MainApplication.getResourceString(R.string.authenticationFailedNotTemporary);
				break;
		}

		return result;
	}
}
