/*
 * Signals that an operation could not proceed, with an error code and message and no underlying
 * cause.
 */
package br.com.solvanex.android.operation.exceptions;

import br.com.solvanex.android.ViewerException;
import br.com.solvanex.android.ViewerExceptionCode;

public class OperationException extends ViewerException {
	private static final long serialVersionUID = 1L;

	public OperationException(ViewerExceptionCode errorCode, String msg) {
		super(errorCode, msg);
	}
}
