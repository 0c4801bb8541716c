/*
 * Holds a timestamp, a duration, a hash and a map from string keys to booleans; duration defaults
 * to -1 and the map to null.
 */
package br.com.solvanex.android.entitlement;

import java.util.HashMap;

public class ContentVisibilityResponse extends EntitlementResponse {
    public long timestamp = 0;
    public long duration = -1;
    public String hash = null;
    public HashMap<String, Boolean> contentVisibilityMap = null;
}
