/*
 * Signs a user in with an email address and password against a remote entitlement service and
 * returns the parsed token result. The parser builds the escaped XML body. Device, analytics and
 * HTTP helpers add query parameters and supply the request builder and client. The call runs
 * synchronously on the calling thread, and network failures surface as IOException.
 */
package br.com.solvanex.android.entitlement;

import br.com.solvanex.android.analytics.AnalyticsTracker;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.HttpUtils;
import br.com.solvanex.android.utils.NameValuePair;

import com.google.common.base.Strings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

@Singleton
public class DirectEntitlementService {
	/**
	 * Used both as the request body type and as the Accept header value.
	 */
	protected static final MediaType CONTENT_TYPE_XML = MediaType.parse("application/xml");

	@Inject HttpUtils _httpUtils;
	@Inject SettingsService _settingsService;
	@Inject DeviceUtils _deviceUtils;
	@Inject DirectEntitlementParser _xmlParser;
	@Inject AnalyticsTracker _analyticsTracker;

	@Inject
	public DirectEntitlementService() {
	}

	public DirectEntitlementResponse getToken(String baseServiceUrl, String username, String password, String appId) throws IOException {
		DirectEntitlementResponse result;
		// Empty or null credentials skip the network call and return a default response whose
		// httpResponseCode is -1.
		if(Strings.isNullOrEmpty(username) || Strings.isNullOrEmpty(password)){
			DpsLog.e(DpsLogCategory.ENTITLEMENT, "username or password was null or empty");
			result = new DirectEntitlementResponse();
		}
		else {
			String requestPayload = _xmlParser.createCredentialsPayload(username, password);
			// The query carries appId, appVersion and uuid in that order, and encodeUrlParameters
			// encodes them before they are appended after /SignInWithCredentials?.
			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			requestParams.add(new NameValuePair("appId", appId));
			requestParams.add(new NameValuePair("appVersion", _deviceUtils.getMarketingVersion()));
			requestParams.add(new NameValuePair("uuid", _analyticsTracker.getDeviceId()));

			String url = baseServiceUrl + "/SignInWithCredentials?" + _httpUtils.encodeUrlParameters(requestParams);

			Request request = _httpUtils.createRequestBuilder()
				.url(url)
				.post(RequestBody.create(CONTENT_TYPE_XML, requestPayload))
				.addHeader("Accept", CONTENT_TYPE_XML.toString())
				.build();


			// execute() blocks until the reply arrives and throws IOException on connection
			// failure, which propagates to the caller.
			Response response = _httpUtils.getHttpClient().newCall(request).execute();
			ResponseBody entity = response.body();
			result = new DirectEntitlementResponse();
			try {
				// On a 2xx status, the result's httpResponseCode comes from the XML result
				// element, not from the HTTP status line.
				if (response.isSuccessful()) {
					result = _xmlParser.parseSignInResponse(entity.byteStream());
				} else {
					// On a non-2xx status, the HTTP code is stored, token and errorCode stay null,
					// and the body is not parsed.
					result.httpResponseCode = response.code();
					DpsLog.e(DpsLogCategory.ENTITLEMENT, "Unsuccessful response code [%d] received from direct entitlement server.", response.code());
				}
			} finally {
				// The body is closed in every case, including when parsing throws, so the
				// connection is released.
				if (entity != null) {
					entity.close();
				}
			}

			// Keeps the returned value non-null for callers.
			if (result == null) {
				result = new DirectEntitlementResponse();
			}
		}

		return result;
	}
}
