/*
 * Holds an edge-auth token with its timestamp, duration and scope, and turns it into request
 * headers. Validity is a one-way flag that other threads can clear.
 */
package br.com.solvanex.android.entitlement;

import br.com.solvanex.android.utils.NameValuePair;

import java.util.ArrayList;
import java.util.List;

public class EdgeAuthToken {
    public final String token;
    public final long timestamp;
    public final long duration;
    public final String scope;

    /**
     * Volatile, so an invalidate() on one thread is seen by isValid() on others; nothing sets it
     * back to true.
     */
    private volatile boolean _isValid = true;
    private List<NameValuePair> _headers = null;

    public EdgeAuthToken(String token, long timestamp, long duration, String scope) {
        this.token = token;
        this.timestamp = timestamp;
        this.duration = duration;
        this.scope = scope;
    }

    public boolean isValid() {
        return _isValid;
    }

    public void invalidate() {
        _isValid = false;
    }

    /**
     * Builds the header list once under the object lock and returns the same list afterwards; a
     * null token gives an empty list.
     */
    public synchronized List<NameValuePair> getHeaders() {
        if (_headers == null) {
            _headers = new ArrayList<NameValuePair>();
            if (token != null) {
                _headers.add(new NameValuePair("x-dps-edgeauth-token", token));
            }
        }
        return _headers;
    }
}
