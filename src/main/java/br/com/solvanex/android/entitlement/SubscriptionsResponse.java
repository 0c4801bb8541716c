/*
 * Adds one public subscriptionState string, null until assigned, to the fields of
 * EntitlementResponse.
 */
package br.com.solvanex.android.entitlement;

/**
 * @exclude
 */
public class SubscriptionsResponse extends EntitlementResponse {

  public String subscriptionState = null;
}
