package br.com.solvanex.android.configuration;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Publication;
import br.com.solvanex.android.model.enums.Marketplace;
import br.com.solvanex.android.model.joins.UnversionedReference;
import br.com.solvanex.android.utils.BackdoorUtils;

import com.google.common.base.Strings;
import com.google.common.primitives.Ints;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's settings: the bundled application_settings resource, with developer overrides from
 * the backdoor file on top, and the server endpoints announced by the configuration service whose
 * URL is one of those settings.
 */
@Singleton
public class SettingsService {
    /**
     * Settings keys of values that have no getter of their own elsewhere.
     */
    static final String PROJECT_ID = "ProjectId";
    static final String DEVICE_SEGMENT = "DeviceSegment";
    static final String PREVIEW = "Preview";
    static final String ENABLE_PUSH = "EnablePush";
    static final String CONFIGURATION_SERVICE_URL = "ConfigurationServiceUrl";
    static final String MARKETPLACE = "Marketplace";

    /**
     * Element names of the configuration service's endpoints.
     */
    public static final String DELIVERY_ENDPOINT = "delivery";
    public static final String AUTH_ENDPOINT = "auth";
    public static final String LOGGING_ENDPOINT = "logging";

    /**
     * Entity ids are "<Type>::::<selfHref>" (a filtered collection adds "::::<hash>").
     */
    private static final String ID_SEPARATOR = "::::";

    @Inject
    LocalSettingsReader _localSettingsReader;
    @Inject
    ConfigurationService _configurationService;
    @Inject
    BackdoorUtils _backdoorUtils;

    private volatile Map<String, Object> _settings = null;

    /**
     * When the endpoints last came from the service itself. Zero while they came only from the
     * stored copy, in which case the service is asked again, at most once per retry interval.
     */
    private long _lastRefreshMillis = 0;
    private long _lastAttemptMillis = 0;
    private static final long REFRESH_RETRY_INTERVAL_MILLIS = 60 * 1000;

    @Inject
    public SettingsService() {
    }

    /**
     * The bundled settings, read once. The reader returns what it could read, so a broken file
     * gives missing settings rather than a crash.
     */
    private Map<String, Object> getSettings() {
        if (_settings == null) {
            synchronized (this) {
                if (_settings == null) {
                    _settings = _localSettingsReader.getSettings();
                }
            }
        }
        return _settings;
    }

    private Object getValue(String key) {
        String override = _backdoorUtils.getOverrides().get(key);
        if (override != null) {
            return override;
        }
        return getSettings().get(key);
    }

    /**
     * The value as text; null when absent or when the setting is a list.
     */
    public String getString(String key) {
        Object value = getValue(key);
        return value instanceof String ? (String) value : null;
    }

    /**
     * Null when absent; otherwise true only for "true" in any case.
     */
    public Boolean getBoolean(String key) {
        String value = getString(key);
        return value != null ? Boolean.valueOf(value.trim()) : null;
    }

    /**
     * Null when absent or not an integer.
     */
    public Integer getInteger(String key) {
        String value = getString(key);
        return value != null ? Ints.tryParse(value.trim()) : null;
    }

    /**
     * The store purchases go through; only Google Play has a billing implementation.
     */
    public Marketplace getMarketplace() {
        return "GooglePlay".equals(getString(MARKETPLACE)) ? Marketplace.GOOGLE : Marketplace.NONE;
    }

    /**
     * The project (publication) id. In preview builds it is the id of the publication chosen on
     * the account screens, whose reference id is "urn:<projectId>".
     */
    public String getProjectId() {
        if (MainApplication.isPreflight()) {
            UnversionedReference<Publication> publication = MainApplication.getPublication();
            if (publication != null && publication.getEntityId() != null
                    && publication.getEntityId().startsWith("urn:")) {
                return publication.getEntityId().substring("urn:".length());
            }
        }
        return getString(PROJECT_ID);
    }

    /**
     * The device segment requested from the delivery service ("?deviceSegment=").
     */
    public String getSegmentName() {
        return getString(DEVICE_SEGMENT);
    }

    /**
     * Preview apps show unpublished content and turn analytics and push off.
     */
    public boolean isPreview() {
        return MainApplication.isPreflight() || Boolean.TRUE.equals(getBoolean(PREVIEW));
    }

    public boolean isPushEnabled() {
        return Boolean.TRUE.equals(getBoolean(ENABLE_PUSH));
    }

    /**
     * The publication's entity href, the form PreflightPublication uses as well.
     */
    public String getPublicationHref() {
        return "/publication/" + getProjectId() + "?deviceSegment=" + getSegmentName();
    }

    /**
     * The URL of a named endpoint, fetched from the configuration service the first time (or
     * taken from the copy stored after the last good fetch when the service is unreachable).
     */
    public String getEndpoint(String name) throws IOException {
        String configServiceUrl = getString(CONFIGURATION_SERVICE_URL);
        if (Strings.isNullOrEmpty(configServiceUrl)) {
            throw new IOException("No configuration service URL is set");
        }
        Map<String, String> endpoints = fetchEndpoints(configServiceUrl);
        String endpoint = endpoints.get(name);
        if (Strings.isNullOrEmpty(endpoint)) {
            throw new IOException("The configuration has no " + name + " endpoint");
        }
        // Hrefs start with "/", so the base must not end with one.
        return endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
    }

    /**
     * ConfigurationService fetches only while it holds nothing, so once it has fallen back to the
     * stored copy it would never ask again; this retries the service until one fetch succeeds.
     */
    private synchronized Map<String, String> fetchEndpoints(String configServiceUrl) throws IOException {
        long now = System.currentTimeMillis();
        try {
            if (_lastRefreshMillis == 0 && now - _lastAttemptMillis > REFRESH_RETRY_INTERVAL_MILLIS) {
                _lastAttemptMillis = now;
                try {
                    _configurationService.refreshEndpoints(configServiceUrl);
                    _lastRefreshMillis = now;
                }
                catch (IOException e) {
                    DpsLog.w(DpsLogCategory.CONFIG, "Configuration request failed, using the stored endpoints: %s", e.getMessage());
                }
            }
            return _configurationService.getEndpoints(configServiceUrl);
        }
        catch (IllegalArgumentException e) {
            // The service answered with no endpoints at all.
            throw new IOException("The configuration service returned no endpoints", e);
        }
    }

    public String getDeliveryEndpoint() throws IOException {
        return getEndpoint(DELIVERY_ENDPOINT);
    }

    public String getAuthEndpoint() throws IOException {
        return getEndpoint(AUTH_ENDPOINT);
    }

    /**
     * Turns a delivery-service href ("/publication/...") into a URL. Absolute URLs pass through.
     */
    public String createDeliveryUrl(String href) throws IOException {
        if (href == null) {
            throw new IOException("No href to deliver");
        }
        if (isAbsoluteUrl(href)) {
            return href;
        }
        return getDeliveryEndpoint() + (href.startsWith("/") ? href : "/" + href);
    }

    /**
     * Turns an image href of an entity into a URL. Hrefs that start with "/" are resolved from
     * the delivery root whatever the entity, so that the entity's id and its self href give the
     * same URL (pinned files and the image cache are both keyed by URL). A relative href is
     * resolved against the entity's self href.
     */
    public String createDeliveryUrl(String selfHrefOrId, String href) throws IOException {
        if (href == null) {
            throw new IOException("No href to deliver");
        }
        if (isAbsoluteUrl(href) || href.startsWith("/") || selfHrefOrId == null) {
            return createDeliveryUrl(href);
        }
        String base = toSelfHref(selfHrefOrId);
        return URI.create(createDeliveryUrl(base)).resolve(href).toString();
    }

    /**
     * "Article::::/publication/p/article/a" gives "/publication/p/article/a"; a filtered collection
     * id loses its hash as well. A self href is returned as it is.
     */
    private static String toSelfHref(String selfHrefOrId) {
        int start = selfHrefOrId.indexOf(ID_SEPARATOR);
        if (start < 0) {
            return selfHrefOrId;
        }
        String rest = selfHrefOrId.substring(start + ID_SEPARATOR.length());
        int end = rest.indexOf(ID_SEPARATOR);
        return end < 0 ? rest : rest.substring(0, end);
    }

    private static boolean isAbsoluteUrl(String href) {
        try {
            return URI.create(href).isAbsolute();
        }
        catch (IllegalArgumentException e) {
            DpsLog.w(DpsLogCategory.SETTINGS, "Unparsable href [%s]", href);
            return false;
        }
    }
}
