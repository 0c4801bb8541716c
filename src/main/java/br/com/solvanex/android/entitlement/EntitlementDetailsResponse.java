/*
 * Result holding entitlement descriptors; the list starts empty, not null.
 */
package br.com.solvanex.android.entitlement;

import java.util.ArrayList;
import java.util.List;

public class EntitlementDetailsResponse extends EntitlementResponse {
	public List<EntitlementDescriptor> entitlements = new ArrayList<EntitlementDescriptor>();
}
