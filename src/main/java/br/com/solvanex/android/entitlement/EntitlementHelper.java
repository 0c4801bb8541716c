package br.com.solvanex.android.entitlement;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.Entity;
import br.com.solvanex.android.operation.exceptions.DistributionException;
import br.com.solvanex.android.utils.HttpUtils;
import br.com.solvanex.android.utils.NameValuePair;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends delivery requests with the edge-auth token that the delivery server issued for an entity (or for its
 * parent collection). A token the server refuses is invalidated and the request is sent once more without it,
 * so the server can answer with a fresh token.
 */
@Singleton
public class EntitlementHelper {

    /** The response (its body must be closed by the caller) and the URL it was requested from. */
    public static class TokenResponse {
        public Response response;
        public String requestUrl;
    }

    @Inject HttpUtils _httpUtils;

    @Inject
    public EntitlementHelper() {
    }

    /** GET of an entity's metadata, asking for the entity's versioned mime type. */
    public TokenResponse performMetadataHttpRequest(String url, Entity entity, String mimeType) throws IOException, DistributionException {
        Map<String, String> headers = mimeType == null ? Collections.<String, String>emptyMap() : Collections.singletonMap("Accept", mimeType);
        return perform(url, entity, null, headers);
    }

    public TokenResponse performBasicHttpRequest(String url, Entity entity, Collection parentCollection) throws IOException {
        return perform(url, entity, parentCollection, Collections.<String, String>emptyMap());
    }

    public TokenResponse performBasicHttpRequest(String url, Entity entity, Collection parentCollection, Map<String, String> additionalHeaders) throws IOException {
        return perform(url, entity, parentCollection, additionalHeaders);
    }

    private TokenResponse perform(String url, Entity entity, Collection parentCollection, Map<String, String> headers) throws IOException {
        EdgeAuthToken token = findToken(entity);
        if (token == null) {
            token = findToken(parentCollection);
        }

        TokenResponse result = new TokenResponse();
        result.requestUrl = url;
        result.response = execute(url, headers, token);

        int code = result.response.code();
        if (token != null && (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN)) {
            DpsLog.d(DpsLogCategory.ENTITLEMENT, "Edge-auth token refused (%d) for %s, retrying without it", code, url);
            token.invalidate();
            result.response.close();
            result.response = execute(url, headers, null);
        }
        return result;
    }

    private Response execute(String url, Map<String, String> headers, EdgeAuthToken token) throws IOException {
        Request.Builder builder = _httpUtils.createRequestBuilder().url(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (token != null) {
            for (NameValuePair pair : token.getHeaders()) {
                builder.header(pair.getName(), pair.getValue());
            }
        }
        return _httpUtils.getHttpClient().newCall(builder.build()).execute();
    }

    /** The entity's token while it is valid and not expired; a duration of 0 or less never expires. */
    private static EdgeAuthToken findToken(Entity entity) {
        if (entity == null) {
            return null;
        }
        EdgeAuthToken token = entity.getEdgeAuthToken();
        if (token == null || token.token == null || !token.isValid()) {
            return null;
        }
        if (token.duration > 0 && System.currentTimeMillis() - token.timestamp > token.duration) {
            return null;
        }
        return token;
    }
}
