/*
 * Keeps the map of service endpoints for the viewer role, fetched from a remote configuration
 * service and mirrored into private shared preferences. getEndpoints fetches over HTTP only while
 * the in-memory map is empty, and falls back to the persisted copy when the request fails.
 * refreshEndpoints always fetches, parses the XML with ConfigurationParser and passes the result
 * to setEndpoints, which replaces the map and rewrites the preferences. The map object itself is
 * what callers receive.
 */
package br.com.solvanex.android.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.utils.HttpUtils;
import br.com.solvanex.android.utils.NameValuePair;
import br.com.solvanex.android.utils.PerformanceLogger;
import br.com.solvanex.android.utils.SharedPreferencesFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@Singleton
class ConfigurationService {
    @Inject
    ConfigurationParser _configParser;
    @Inject
    SharedPreferencesFactory _sharedPreferencesFactory;
    @Inject
    HttpUtils _httpUtils;

    /**
     * Stays empty until a fetch succeeds or the cache is loaded; emptiness is the signal that a
     * load is still needed.
     */
    private Map<String, String> _endpoints = new ConcurrentHashMap<String, String>();
    @Inject
    public ConfigurationService() {}

    public synchronized Map<String, String> getEndpoints(String configServiceUrl) throws IOException {
        if (_endpoints.isEmpty()) {
            try {
                refreshEndpoints(configServiceUrl);
            }
            catch (IOException e) {
                // A failed fetch is hidden when getCachedEndpoints can fill the map from
                // preferences; the original exception is rethrown only when nothing was persisted.
                if (getCachedEndpoints().isEmpty()) {
                    throw e;
                }
            }
        }

        return _endpoints;
    }

    public Map<String, String> getCachedEndpoints() {
        if (_endpoints.isEmpty()) {
            SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("ConfigurationPrefs", Context.MODE_PRIVATE);
            @SuppressWarnings("unchecked")
            Map<String, String> endpoints = (Map<String, String>) prefs.getAll();
            if (endpoints != null && !endpoints.isEmpty()) {
                _endpoints.putAll(endpoints);
            }
        }

        return _endpoints;
    }

    public synchronized void refreshEndpoints(String configServiceUrl) throws IOException {
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Config Service Request");
        if (MainApplication.isPerformance()) {
            PerformanceLogger.startTimeStamp("CONFIG_REQUEST", "Configuration request" + PerformanceLogger.URL + configServiceUrl);
        }
        List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
        queryParams.add(new NameValuePair("role", "viewer"));
        // For a base URL B, the request goes to B/1? followed by the role=viewer pair as encoded
        // by HttpUtils.
        Request.Builder builder = _httpUtils.createRequestBuilder().url(configServiceUrl + "/1?" +
                _httpUtils.encodeUrlParameters(queryParams)).get();
        Request request = builder.build();
        Response response = _httpUtils.getHttpClient().newCall(request).execute();
        ResponseBody body = response.body();
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Config Service Response");
        if (MainApplication.isPerformance()) {
            PerformanceLogger.endTimeStamp("CONFIG_REQUEST", "Configuration request" + PerformanceLogger.URL + configServiceUrl);
        }
        try {
            if (!response.isSuccessful()) {
                // A status outside 200-299 becomes an IOException carrying the response text,
                // which getEndpoints may then replace with cached endpoints.
                throw new IOException(body.string());
            }

            setEndpoints(_configParser.parseViewerRoles(body.byteStream()));
        } finally {
            if (body != null) {
                    body.close();
            }
        }
    }

    private synchronized void setEndpoints(Map<String, String> endpoints) {
        // An unchanged result skips both the assignment and the preferences rewrite. A null or
        // empty map that differs from the current one raises IllegalArgumentException, leaving the
        // previous endpoints and cache untouched.
        if (endpoints == null || !endpoints.equals(_endpoints)) {
            if (endpoints != null && !endpoints.isEmpty()) {
                _endpoints = endpoints;
                SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("ConfigurationPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // Clearing first drops keys the new configuration no longer contains; apply writes
                // to disk asynchronously.
                editor.clear();
                for (Map.Entry<String, String> entry : _endpoints.entrySet()) {
                    editor.putString(entry.getKey(), entry.getValue());
                }

                editor.apply();
            }
            else {
                throw new IllegalArgumentException("Endpoints shouldn't be null");
            }
        }
    }
}
