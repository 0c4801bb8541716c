/*
 * Wraps a failed content-distribution request as a viewer error that also carries the request URL
 * and HTTP response code, and turns its error code into a localized message for the user.
 */
package br.com.solvanex.android.operation.exceptions;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.ViewerException;
import br.com.solvanex.android.ViewerExceptionCode;

public class DistributionException extends ViewerException {
	private static final long serialVersionUID = 1L;

	private final String _url;
	private final int _responseCode;
	
	public DistributionException(ViewerExceptionCode errorCode, String msg, Throwable cause, String url, int responseCode) {
		// The URL and code are appended straight after msg with no separator; e.g. msg "Fetch
		// failed", url null, code 404 gives "Fetch failedURL: Unknown, ResponseCode: 404".
		super(errorCode, msg + "URL: " + ((url != null) ? url : "Unknown") + ", ResponseCode: " + responseCode, cause);
		_url = url;
		_responseCode = responseCode;
	}
	
	public String getUrl() {
		return _url;
	}
	
	public int getResponseCode() {
		return _responseCode;
	}
	
	public String getUserFacingErrorMessage() {
		String userFacingError = null;
		
		switch (getErrorCode()) {
		case NOT_FOUND :
			userFacingError = MainApplication.getResourceString(R.string.content_not_found);
			break;
		case BAD_RESPONSE :
			userFacingError = MainApplication.getResourceString(R.string.download_failed);
			break;
		case INVALID_TICKET :
			userFacingError = MainApplication.getResourceString(R.string.update_error_invalid_ticket);
			break;
		// Every code other than the three above, including ones added later, falls back to the
		// generic issue-list update message.
		default :
			userFacingError = MainApplication.getResourceString(R.string.update_error_issue_list);
			break;
		}
		
		return userFacingError;
	}
}
