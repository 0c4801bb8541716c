package br.com.solvanex.android;

/**
 * The kinds of failure a {@link ViewerException} reports, so that callers can choose a message or a retry.
 */
public enum ViewerExceptionCode {
	BAD_RESPONSE,
	INVALID_CREDENTIALS,
	INVALID_PURCHASE,
	INVALID_TICKET,
	NETWORK_UNAVAILABLE,
	NOT_ENOUGH_SPACE_TO_DOWNLOAD,
	NOT_FOUND,
	PARSE_ERROR,
	PAYMENT_CANCELLED,
	PRODUCT_NOT_AVAILABLE,
	PROJECT_CONFIGURATION,
	SEARCH_COLLECTION_NO_RESULTS,
	STORE_ERROR,
	UNAUTHORIZED,
	UNKNOWN_ERROR
}
