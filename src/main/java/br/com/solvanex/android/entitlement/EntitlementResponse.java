package br.com.solvanex.android.entitlement;

/**
 * Base of the replies parsed from the entitlement server (details, subscriptions, metering, visibility).
 * Success is decided from the HTTP status before a body is parsed, so the base carries no status of its own.
 */
public class EntitlementResponse {
}
