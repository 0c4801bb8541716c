/*
 * Marks a failure in model-object handling and maps its error code to a message for the user.
 */
package br.com.solvanex.android.operation.exceptions;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.ViewerException;
import br.com.solvanex.android.ViewerExceptionCode;

public class ModelObjectException extends ViewerException {
	private static final long serialVersionUID = 1L;

	public ModelObjectException(ViewerExceptionCode errorCode, String msg, Throwable cause) {
		super(errorCode, msg, cause);
	}
	
	public String getUserFacingErrorMessage() {
		String userFacingError = null;
		
		switch (getErrorCode()) {
		case SEARCH_COLLECTION_NO_RESULTS :
			userFacingError = MainApplication.getResourceString(R.string.no_results_found);
			break;
		default :
			// Only the empty-search case is localized; every other code yields this fixed English
			// text.
			userFacingError = "Unknown Model Object Exception";
			break;
		}
		
		return userFacingError;
	}
}
