package br.com.solvanex.android.entitlement;

import android.content.Context;

import br.com.solvanex.android.ViewerExceptionCode;
import br.com.solvanex.android.analytics.AnalyticsTracker;
import br.com.solvanex.android.auth.AuthenticationProvider;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.model.factory.EntityFactory;
import br.com.solvanex.android.purchasing.Receipt;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.HttpUtils;
import br.com.solvanex.android.utils.NameValuePair;
import br.com.solvanex.android.utils.PreferencesService;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

import dagger.Lazy;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Talks to the publisher's entitlement server: sign-in state and token, entitlements per product id, offers,
 * metered previews, restricted-content visibility and receipts. It is the app's AuthenticationProvider.
 * <p>
 * The server is reached at the "EntitlementServiceUrl" setting; without one nothing is ever entitled,
 * authentication stays disabled and only the local cache is answered. Only an entitlement the server returned
 * with an access ticket grants anything; every unknown product counts as not entitled.
 * <p>
 * Requests (all carry uuid = device id and projectId; a signed-in user's token goes in the x-dps-auth-token
 * header; replies are read by EntitlementParser, success is the HTTP status):
 * GET projectInfo, POST SignInWithCredentials (DirectEntitlementService), POST signInWithToken, POST refreshToken,
 * POST signOut, GET entitlements?productId=..., GET offers?productId=..., POST receipts, GET subscriptions,
 * POST articleViewed?articleId=..., POST contentVisibility (the restricted-content metadata as form fields).
 * projectInfo names the token of the session the server holds for this device or for the token sent (a web
 * sign-in binds one to the uuid); without one the user counts as signed out.
 */
@Singleton
public class EntitlementService implements AuthenticationProvider {

    /** The app context, for the app's own id; static injection sets it when the app starts. */
    @Inject
    static Context _context;

    @Inject HttpUtils _httpUtils;
    @Inject SettingsService _settingsService;
    @Inject PreferencesService _preferencesService;
    @Inject BackgroundExecutor _executor;
    @Inject EntitlementParser _parser;
    @Inject DirectEntitlementParser _tokenParser;
    // Lazy, so building this service never pulls in graphs that lead back to it.
    @Inject Lazy<DirectEntitlementService> _directEntitlementService;
    @Inject Lazy<EntityFactory> _entityFactory;
    @Inject Lazy<AnalyticsTracker> _analyticsTracker;

    static final String SETTING_SERVICE_URL = "EntitlementServiceUrl";
    static final String PREF_AUTH_TOKEN = "EntitlementAuthToken";
    private static final String HEADER_AUTH_TOKEN = "x-dps-auth-token";

    private final SignalFactory.SignalImpl<PropertyChange<AuthenticationProvider>> _changedSignal;
    private final SignalFactory.SignalImpl<List<String>> _entitlementsChangedSignal;
    private final SignalFactory.SignalImpl<Boolean> _previewsDepletedSignal;

    /** Guards every field below. Signals are always dispatched outside it. */
    private final Object _lock = new Object();
    private String _projectId = null;
    private String _authToken = null;
    private boolean _authTokenLoaded = false;
    private boolean _authenticationEnabled = false;
    private boolean _webAuthentication = false;
    private String _webAuthenticationUrl = null;
    private ArticlePreviewResponse _metering = new ArticlePreviewResponse();
    private boolean _meteringToastShown = false;
    /** Entitlements by product id: granted ones (persisted) and known non-entitlements (memory only). */
    private Map<String, Entitlement> _entitlements = null;
    /** Offers keyed by the sorted product ids of the element they were asked for. */
    private final Map<String, List<Offer>> _offers = new HashMap<>();
    private final AtomicBoolean _projectInfoRequested = new AtomicBoolean(false);

    @Inject
    public EntitlementService(SignalFactory signalFactory) {
        _changedSignal = signalFactory.createSignal();
        _entitlementsChangedSignal = signalFactory.createSignal();
        _previewsDepletedSignal = signalFactory.createSignal();
    }

    // ***********
    // ** Authentication
    // ***********

    @Override
    public boolean authenticate(String username, String password, String encryptedUsername) throws Exception {
        String baseUrl = requireServiceUrl();
        DirectEntitlementResponse response;
        try {
            response = _directEntitlementService.get().getToken(baseUrl, username, password, getBundleId());
        } catch (IOException e) {
            throw new EntitlementException(ViewerExceptionCode.NETWORK_UNAVAILABLE, e.getMessage(), true);
        }

        if (response.httpResponseCode == 200 && !Strings.isNullOrEmpty(response.token)) {
            clearNonEntitlements();
            setAuthToken(response.token);
            return true;
        } else if (response.httpResponseCode == 401 || response.httpResponseCode == 403 || response.httpResponseCode == -1) {
            throw new EntitlementException(ViewerExceptionCode.INVALID_CREDENTIALS, "Sign in refused: " + response.errorCode);
        } else {
            // Server trouble may pass, so the user is told to try again.
            throw new EntitlementException(ViewerExceptionCode.UNKNOWN_ERROR, "Sign in failed with " + response.httpResponseCode, true);
        }
    }

    /**
     * Signs in with an identity token handed over by a plug-in.
     */
    public void authenticateWithToken(String identityToken) throws IOException, EntitlementException {
        String baseUrl = requireServiceUrl();
        List<NameValuePair> params = commonParams();
        params.add(new NameValuePair("identityToken", identityToken));
        DirectEntitlementResponse response = requestToken(baseUrl + "/signInWithToken?" + _httpUtils.encodeUrlParameters(params), null);

        if (response.httpResponseCode == 401 || response.httpResponseCode == 403) {
            throw new EntitlementException(ViewerExceptionCode.UNAUTHORIZED, "Identity token refused");
        } else if (response.httpResponseCode != 200) {
            throw new EntitlementException(ViewerExceptionCode.UNKNOWN_ERROR, "Sign in with token failed with " + response.httpResponseCode);
        } else if (Strings.isNullOrEmpty(response.token)) {
            throw new EntitlementException(ViewerExceptionCode.BAD_RESPONSE, "No token in the reply");
        }
        clearNonEntitlements();
        setAuthToken(response.token);
    }

    /**
     * Asks the server for a fresh token for the signed-in user; a refused token signs the user out.
     */
    public void refreshAuthToken() throws IOException {
        String token = getAssociatedToken();
        String baseUrl = getServiceUrl();
        if (token == null || baseUrl == null) {
            return;
        }
        DirectEntitlementResponse response = requestToken(
                baseUrl + "/refreshToken?" + _httpUtils.encodeUrlParameters(commonParams()), token);
        if (response.httpResponseCode == 401 || response.httpResponseCode == 403) {
            logoutLocally();
        } else if (response.httpResponseCode == 200 && !Strings.isNullOrEmpty(response.token)) {
            setAuthToken(response.token);
        } else {
            throw new IOException("Token refresh failed with " + response.httpResponseCode);
        }
    }

    @Override
    public void logout() {
        String token = getAssociatedToken();
        String baseUrl = getServiceUrl();
        if (token != null && baseUrl != null) {
            // The server is told so it can end the session; the local sign-out happens whatever it answers.
            try {
                Request request = _httpUtils.createRequestBuilder()
                        .url(baseUrl + "/signOut?" + _httpUtils.encodeUrlParameters(commonParams()))
                        .addHeader(HEADER_AUTH_TOKEN, token)
                        .post(RequestBody.create(null, new byte[0]))
                        .build();
                _httpUtils.getHttpClient().newCall(request).execute().close();
            } catch (IOException e) {
                DpsLog.w(DpsLogCategory.ENTITLEMENT, e, "Sign out request failed");
            }
        }
        logoutLocally();
    }

    @Override
    public boolean isAuthenticationEnabled() {
        requestProjectInfoOnce();
        synchronized (_lock) {
            return _authenticationEnabled;
        }
    }

    @Override
    public boolean isAuthenticated() {
        requestProjectInfoOnce();
        return getAssociatedToken() != null;
    }

    @Override
    public boolean isAuthenticationUsingWebView() {
        requestProjectInfoOnce();
        synchronized (_lock) {
            return _webAuthentication && _webAuthenticationUrl != null;
        }
    }

    @Override
    public Signal<PropertyChange<AuthenticationProvider>> getChangedSignal() {
        return _changedSignal;
    }

    /** The signed-in user's token, or null when signed out. */
    public String getAssociatedToken() {
        synchronized (_lock) {
            if (!_authTokenLoaded) {
                _authToken = _preferencesService.getString(PREF_AUTH_TOKEN);
                _authTokenLoaded = true;
            }
            return _authToken;
        }
    }

    /** URI template of the publisher's sign-in page (vars uuid, bundleVersion, bundleId, redirectUrl). */
    public String getWebAuthenticationBaseURL() {
        synchronized (_lock) {
            return _webAuthenticationUrl;
        }
    }

    /** The app's own id, which the entitlement server knows the app by. */
    public String getBundleId() {
        return _context.getPackageName();
    }

    /** Used in preview builds, where the user picks the project at run time. */
    public void setProjectId(String projectId) {
        synchronized (_lock) {
            _projectId = projectId;
            _offers.clear();
        }
        _projectInfoRequested.set(false);
    }

    /**
     * Reads what the server says about the project and this device: whether and how users sign in, the metering
     * state, and the token of a session the server holds for this device (after a web sign-in).
     */
    public void refreshProjectInfo() throws IOException {
        String baseUrl = getServiceUrl();
        if (baseUrl == null) {
            return;
        }
        String token = getAssociatedToken();
        Request.Builder builder = _httpUtils.createRequestBuilder()
                .url(baseUrl + "/projectInfo?" + _httpUtils.encodeUrlParameters(commonParams()));
        if (token != null) {
            builder.addHeader(HEADER_AUTH_TOKEN, token);
        }

        EntitlementParser.ProjectInfo info;
        Response response = _httpUtils.getHttpClient().newCall(builder.build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("Project info request failed with " + response.code());
            }
            info = _parser.parseProjectInfo(bodyStream(response));
        } finally {
            response.close();
        }

        boolean oldEnabled;
        synchronized (_lock) {
            oldEnabled = _authenticationEnabled;
            _authenticationEnabled = info.authenticationEnabled;
            _webAuthentication = info.webAuthentication;
            _webAuthenticationUrl = info.webAuthenticationUrl;
            if (info.metering != null) {
                _metering = info.metering;
            }
        }
        if (oldEnabled != info.authenticationEnabled) {
            _changedSignal.dispatch(new PropertyChange<AuthenticationProvider>(this, "isAuthenticationEnabled",
                    oldEnabled, info.authenticationEnabled, null));
        }

        // The server is the judge of the session: it may report one (web sign-in) or none (ended elsewhere).
        if (info.authToken != null && !info.authToken.equals(token)) {
            clearNonEntitlements();
            setAuthToken(info.authToken);
        } else if (info.authToken == null && token != null) {
            logoutLocally();
        }
    }

    // ***********
    // ** Entitlements
    // ***********

    public Entitlement getExistingEntitlement(List<String> productIds) {
        return getExistingEntitlement(productIds, false);
    }

    /**
     * Returns a granted entitlement for any of the product ids; else a non-entitlement when every id is known
     * not to be entitled; else null (not known yet). An expired entitlement counts only when ignoreExpired is
     * set (offline use of content bought earlier).
     */
    public Entitlement getExistingEntitlement(List<String> productIds, boolean ignoreExpired) {
        if (productIds == null || productIds.isEmpty()) {
            return null;
        }
        Entitlement nonEntitlement = null;
        boolean allKnown = true;
        synchronized (_lock) {
            Map<String, Entitlement> entitlements = getEntitlementMap();
            for (String productId : productIds) {
                Entitlement entitlement = entitlements.get(productId);
                if (entitlement == null) {
                    allKnown = false;
                } else if (entitlement.isEntitlement() && (ignoreExpired || !entitlement.isExpired())) {
                    return entitlement;
                } else if (!entitlement.isEntitlement()) {
                    nonEntitlement = entitlement;
                } else {
                    // Expired: known to need a refresh.
                    allKnown = false;
                }
            }
        }
        return allKnown ? nonEntitlement : null;
    }

    /**
     * Asks the server which of the product ids the device or user is entitled to, and stores the answer: ids
     * it does not grant become non-entitlements. Ids whose entitled state changed are announced.
     */
    public void refreshEntitlements(List<String> productIds) throws IOException {
        if (productIds == null || productIds.isEmpty()) {
            return;
        }
        EntitlementDetailsResponse details = new EntitlementDetailsResponse();
        String baseUrl = getServiceUrl();
        if (baseUrl != null) {
            Response response = execute(baseUrl + "/entitlements", productParams(productIds), false);
            try {
                if (!response.isSuccessful()) {
                    throw new IOException("Entitlement request failed with " + response.code());
                }
                details = _parser.parseEntitlements(bodyStream(response));
            } finally {
                response.close();
            }
        }
        storeEntitlements(productIds, details.entitlements);
    }

    /** Refreshes only the ids whose state is not known yet (e.g. for a page of cards just loaded). */
    public void prefetchEntitlements(List<String> productIds) throws IOException {
        List<String> unknown = new ArrayList<>();
        synchronized (_lock) {
            Map<String, Entitlement> entitlements = getEntitlementMap();
            for (String productId : productIds) {
                if (!entitlements.containsKey(productId)) {
                    unknown.add(productId);
                }
            }
        }
        if (!unknown.isEmpty()) {
            refreshEntitlements(unknown);
        }
    }

    /** Forgets every "known not entitled" answer, e.g. after a sign-in or purchase, so they are asked again. */
    public void clearNonEntitlements() {
        synchronized (_lock) {
            for (java.util.Iterator<Entitlement> it = getEntitlementMap().values().iterator(); it.hasNext(); ) {
                if (!it.next().isEntitlement()) {
                    it.remove();
                }
            }
        }
    }

    public Signal<List<String>> getEntitlementsChangedSignal() {
        return _entitlementsChangedSignal;
    }

    // ***********
    // ** Offers, receipts, subscriptions
    // ***********

    /** The offers known for the element, or null when they have not been fetched. */
    public List<Offer> getExistingOffers(ContentElement<?> element) {
        synchronized (_lock) {
            return _offers.get(offersKey(element.getProductIds()));
        }
    }

    public void refreshOffers(ContentElement<?> element) throws IOException {
        List<String> productIds = element.getProductIds();
        List<Offer> offers = new ArrayList<>();
        String baseUrl = getServiceUrl();
        if (baseUrl != null && !productIds.isEmpty()) {
            Response response = execute(baseUrl + "/offers", productParams(productIds), false);
            try {
                if (!response.isSuccessful()) {
                    throw new IOException("Offers request failed with " + response.code());
                }
                offers = _parser.parseOffers(bodyStream(response));
            } finally {
                response.close();
            }
        }
        synchronized (_lock) {
            _offers.put(offersKey(productIds), offers);
        }
    }

    /**
     * Hands a store receipt to the server, which validates it and grants the product; the caller then
     * refreshes the entitlement.
     */
    public void addReceipt(Receipt receipt) throws EntitlementException, IOException {
        if (receipt == null) {
            throw new EntitlementException(ViewerExceptionCode.INVALID_PURCHASE, "No receipt");
        }
        String baseUrl = requireServiceUrl();
        FormBody.Builder form = new FormBody.Builder();
        for (NameValuePair pair : commonParams()) {
            form.add(pair.getName(), pair.getValue());
        }
        form.add("productId", receipt.productId);
        form.add("orderId", Strings.nullToEmpty(receipt.orderId));
        form.add("purchaseToken", Strings.nullToEmpty(receipt.purchaseToken));
        form.add("signature", Strings.nullToEmpty(receipt.signature));
        form.add("originalJson", Strings.nullToEmpty(receipt.originalJson));

        Response response = execute(baseUrl + "/receipts", form.build());
        try {
            if (!response.isSuccessful()) {
                DirectEntitlementResponse error = _tokenParser.parseSignInResponse(bodyStream(response));
                if ("ProjectConfiguration".equals(error.errorCode)) {
                    throw new EntitlementException(ViewerExceptionCode.PROJECT_CONFIGURATION, "Receipt validation is not configured");
                } else if (response.code() >= 500) {
                    throw new IOException("Receipt request failed with " + response.code());
                }
                throw new EntitlementException(ViewerExceptionCode.INVALID_PURCHASE, "Receipt refused: " + error.errorCode);
            }
        } finally {
            response.close();
        }
    }

    /** The subscription state as JSON-object text, or null when the server has none. */
    public String getSubscriptionInfo() throws IOException, EntitlementException {
        String baseUrl = requireServiceUrl();
        Response response = execute(baseUrl + "/subscriptions", commonParams(), false);
        try {
            if (!response.isSuccessful()) {
                throw new EntitlementException(ViewerExceptionCode.BAD_RESPONSE, "Subscription request failed with " + response.code());
            }
            return _parser.parseSubscriptions(bodyStream(response)).subscriptionState;
        } finally {
            response.close();
        }
    }

    // ***********
    // ** Metering
    // ***********

    /**
     * The metering state as last reported by the server (articles decide from it whether they can be previewed;
     * consumed previews are listed by entity id). Never null; disabled until the server says otherwise.
     */
    public ArticlePreviewResponse getArticlePreviewResponse() {
        synchronized (_lock) {
            return _metering;
        }
    }

    /**
     * Counts the article as previewed on the server. When the last preview is used, the depletion is
     * announced so articles that may no longer be previewed are closed.
     */
    public void registerArticleViewed(Article article) {
        String baseUrl = getServiceUrl();
        if (baseUrl == null) {
            return;
        }
        List<NameValuePair> params = commonParams();
        params.add(new NameValuePair("articleId", article.getEntityId()));
        try {
            ArticlePreviewResponse metering;
            Response response = execute(baseUrl + "/articleViewed", params, true);
            try {
                if (!response.isSuccessful()) {
                    DpsLog.w(DpsLogCategory.METERING, "Registering a preview failed with %d", response.code());
                    return;
                }
                metering = _parser.parseArticlePreview(bodyStream(response));
            } finally {
                response.close();
            }
            boolean depleted;
            synchronized (_lock) {
                depleted = _metering.remainingPreviews > 0 && metering.remainingPreviews <= 0;
                _metering = metering;
            }
            if (depleted) {
                _previewsDepletedSignal.dispatch(true);
            }
        } catch (IOException e) {
            DpsLog.w(DpsLogCategory.METERING, e, "Registering a preview failed");
        }
    }

    /** True once per app run while previews are left, so the preview notice is shown only the first time. */
    public boolean shouldShowMeteringToast() {
        synchronized (_lock) {
            if (_metering.enabled && _metering.remainingPreviews > 0 && !_meteringToastShown) {
                _meteringToastShown = true;
                return true;
            }
            return false;
        }
    }

    public Signal<Boolean> getPreviewsDepletedSignal() {
        return _previewsDepletedSignal;
    }

    // ***********
    // ** Content visibility
    // ***********

    /**
     * Asks which restricted entities this user may see. Returns null when no server is configured.
     */
    public ContentVisibilityResponse getContentVisibility(HashMap<String, String> restrictedContentMetadataMap) throws IOException {
        String baseUrl = getServiceUrl();
        if (baseUrl == null || restrictedContentMetadataMap == null) {
            return null;
        }
        FormBody.Builder form = new FormBody.Builder();
        for (NameValuePair pair : commonParams()) {
            form.add(pair.getName(), pair.getValue());
        }
        for (Map.Entry<String, String> entry : restrictedContentMetadataMap.entrySet()) {
            form.add(entry.getKey(), Strings.nullToEmpty(entry.getValue()));
        }
        Response response = execute(baseUrl + "/contentVisibility", form.build());
        try {
            if (!response.isSuccessful()) {
                throw new IOException("Visibility request failed with " + response.code());
            }
            return _parser.parseContentVisibility(bodyStream(response));
        } finally {
            response.close();
        }
    }

    // ***********
    // ** Internals
    // ***********

    private String getServiceUrl() {
        String url = _settingsService.getString(SETTING_SERVICE_URL);
        if (Strings.isNullOrEmpty(url)) {
            return null;
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    private String requireServiceUrl() throws EntitlementException {
        String url = getServiceUrl();
        if (url == null) {
            throw new EntitlementException(ViewerExceptionCode.PROJECT_CONFIGURATION, "No entitlement service configured");
        }
        return url;
    }

    private String getProjectId() {
        synchronized (_lock) {
            if (_projectId != null) {
                return _projectId;
            }
        }
        return _settingsService.getProjectId();
    }

    private List<NameValuePair> commonParams() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("projectId", Strings.nullToEmpty(getProjectId())));
        params.add(new NameValuePair("uuid", Strings.nullToEmpty(_analyticsTracker.get().getDeviceId())));
        return params;
    }

    private List<NameValuePair> productParams(List<String> productIds) {
        List<NameValuePair> params = commonParams();
        for (String productId : productIds) {
            params.add(new NameValuePair("productId", productId));
        }
        return params;
    }

    /** GET (or POST with an empty body) with the parameters in the query and the user's token, if any. */
    private Response execute(String url, List<NameValuePair> params, boolean post) throws IOException {
        Request.Builder builder = _httpUtils.createRequestBuilder()
                .url(url + "?" + _httpUtils.encodeUrlParameters(params));
        if (post) {
            builder.post(RequestBody.create(null, new byte[0]));
        }
        return execute(builder);
    }

    private Response execute(String url, RequestBody body) throws IOException {
        return execute(_httpUtils.createRequestBuilder().url(url).post(body));
    }

    private Response execute(Request.Builder builder) throws IOException {
        String token = getAssociatedToken();
        if (token != null) {
            builder.addHeader(HEADER_AUTH_TOKEN, token);
        }
        return _httpUtils.getHttpClient().newCall(builder.build()).execute();
    }

    /** POSTs to a token endpoint; the reply has DirectEntitlementParser's sign-in format. */
    private DirectEntitlementResponse requestToken(String url, String token) throws IOException {
        Request.Builder builder = _httpUtils.createRequestBuilder()
                .url(url)
                .post(RequestBody.create(null, new byte[0]));
        if (token != null) {
            builder.addHeader(HEADER_AUTH_TOKEN, token);
        }
        Response response = _httpUtils.getHttpClient().newCall(builder.build()).execute();
        try {
            DirectEntitlementResponse result = new DirectEntitlementResponse();
            if (response.isSuccessful()) {
                result = _tokenParser.parseSignInResponse(bodyStream(response));
            }
            result.httpResponseCode = response.code();
            return result;
        } finally {
            response.close();
        }
    }

    private static InputStream bodyStream(Response response) {
        ResponseBody body = response.body();
        return body == null ? null : body.byteStream();
    }

    private void requestProjectInfoOnce() {
        if (getServiceUrl() != null && _projectInfoRequested.compareAndSet(false, true)) {
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        refreshProjectInfo();
                    } catch (IOException e) {
                        _projectInfoRequested.set(false);
                        DpsLog.w(DpsLogCategory.ENTITLEMENT, e, "Project info refresh failed");
                    }
                }
            });
        }
    }

    /** Stores the token and announces the sign-in; entitlements are asked again under the new identity. */
    private void setAuthToken(String token) {
        boolean wasAuthenticated;
        synchronized (_lock) {
            wasAuthenticated = getAssociatedToken() != null;
            _authToken = token;
            _authTokenLoaded = true;
        }
        _preferencesService.setString(PREF_AUTH_TOKEN, token);
        _changedSignal.dispatch(new PropertyChange<AuthenticationProvider>(this, "authTokenChanged", null, token, null));
        if (!wasAuthenticated) {
            _changedSignal.dispatch(new PropertyChange<AuthenticationProvider>(this, "isAuthenticated", false, true, null));
        }
    }

    /** Forgets the token and everything granted under it, then announces the sign-out. */
    private void logoutLocally() {
        boolean wasAuthenticated;
        List<String> revoked = new ArrayList<>();
        synchronized (_lock) {
            wasAuthenticated = getAssociatedToken() != null;
            _authToken = null;
            _authTokenLoaded = true;
            for (Entitlement entitlement : getEntitlementMap().values()) {
                if (entitlement.isEntitlement()) {
                    revoked.add(entitlement.getProductId());
                    entitlement.unpersist();
                }
            }
            getEntitlementMap().clear();
        }
        _preferencesService.setString(PREF_AUTH_TOKEN, null);
        if (!revoked.isEmpty()) {
            _entitlementsChangedSignal.dispatch(revoked);
        }
        if (wasAuthenticated) {
            _changedSignal.dispatch(new PropertyChange<AuthenticationProvider>(this, "isAuthenticated", true, false, null));
        }
    }

    private void storeEntitlements(List<String> requestedIds, List<EntitlementDescriptor> descriptors) {
        List<String> changed = new ArrayList<>();
        synchronized (_lock) {
            Map<String, Entitlement> entitlements = getEntitlementMap();
            Map<String, EntitlementDescriptor> granted = new HashMap<>();
            for (EntitlementDescriptor descriptor : descriptors) {
                if (descriptor.accessTicket != null) {
                    granted.put(descriptor.productId, descriptor);
                }
            }
            for (String productId : requestedIds) {
                Entitlement old = entitlements.get(productId);
                boolean wasEntitled = old != null && old.isEntitlement();
                EntitlementDescriptor descriptor = granted.get(productId);
                if (descriptor != null) {
                    Entitlement entitlement = _entityFactory.get().createEntitlement(descriptor);
                    entitlement.persist();
                    entitlements.put(productId, entitlement);
                } else {
                    if (wasEntitled) {
                        old.unpersist();
                    }
                    entitlements.put(productId, _entityFactory.get().createNonEntitlement());
                }
                if (wasEntitled != (descriptor != null)) {
                    changed.add(productId);
                }
            }
        }
        if (!changed.isEmpty()) {
            DpsLog.d(DpsLogCategory.ENTITLEMENT, "Entitlements changed for %s", changed);
            _entitlementsChangedSignal.dispatch(changed);
        }
    }

    /** Loaded from the database on first use; call with _lock held. */
    private Map<String, Entitlement> getEntitlementMap() {
        if (_entitlements == null) {
            _entitlements = new HashMap<>();
            try {
                for (Entitlement entitlement : Entitlement.getDao().queryForAll()) {
                    _entitlements.put(entitlement.getProductId(), entitlement);
                }
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load entitlements");
            }
        }
        return _entitlements;
    }

    private static String offersKey(List<String> productIds) {
        return Joiner.on(',').join(new TreeSet<>(productIds == null ? Collections.<String>emptyList() : productIds));
    }
}
