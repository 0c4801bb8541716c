package br.com.solvanex.android;

/**
 * The viewer's checked exception: carries an error code so that callers can tell failures apart, and a
 * temporary flag for failures that are worth retrying later (the network, a busy server).
 */
public class ViewerException extends Exception {
	private static final long serialVersionUID = 1L;

	private final ViewerExceptionCode _errorCode;

	/**
	 * True when the failure is expected to go away by itself, so callers may keep their current state.
	 */
	public boolean temporary;

	public ViewerException(ViewerExceptionCode errorCode, String msg) {
		this(errorCode, msg, false);
	}

	public ViewerException(ViewerExceptionCode errorCode, String msg, boolean temporary) {
		super(msg);
		_errorCode = errorCode;
		this.temporary = temporary;
	}

	public ViewerException(ViewerExceptionCode errorCode, String msg, Throwable cause) {
		super(msg, cause);
		_errorCode = errorCode;
	}

	public ViewerExceptionCode getErrorCode() {
		return _errorCode;
	}

	/**
	 * The message shown to the user. Subclasses map their codes to localized strings; by default it is the
	 * exception's own message.
	 */
	public String getUserFacingErrorMessage() {
		return getMessage();
	}
}
