/*
 * Sign-in outcome; httpResponseCode stays -1 when nothing set it.
 */
package br.com.solvanex.android.entitlement;

public class DirectEntitlementResponse
{
	public int httpResponseCode = -1;
	public String token = null;
	public String errorCode = null;
}
