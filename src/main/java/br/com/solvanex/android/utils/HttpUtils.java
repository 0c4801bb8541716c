package br.com.solvanex.android.utils;

import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.model.enums.EntityType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shared HTTP helpers: the app's one OkHttpClient, request builders, URL templates for the
 * delivery service and response checks.
 */
@Singleton
public class HttpUtils {
    /** RFC 6570 expressions: an optional operator, then comma-separated variable names. */
    private static final Pattern TEMPLATE_EXPRESSION = Pattern.compile("\\{([+#?&]?)([^}]*)\\}");

    private final OkHttpClient _httpClient;
    /** A provider, because the settings are built with HTTP help of their own. */
    private final Provider<SettingsService> _settingsService;

    @Inject
    public HttpUtils(OkHttpClient httpClient, Provider<SettingsService> settingsService) {
        _httpClient = httpClient;
        _settingsService = settingsService;
    }

    public OkHttpClient getHttpClient() {
        return _httpClient;
    }

    public Request.Builder createRequestBuilder() {
        return new Request.Builder();
    }

    /**
     * "a=1&b=x%20y": names and values URL-encoded (UTF-8), joined with '&'.
     */
    public String encodeUrlParameters(List<NameValuePair> parameters) {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : parameters) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(pair.getName(), false)).append('=').append(encode(pair.getValue() == null ? "" : pair.getValue(), false));
        }
        return sb.toString();
    }

    /**
     * Expands a URI template in one pass: {var} (encoded), {+var} and {#var} (reserved characters
     * kept), {?a,b} and {&a,b} (query parameters; unknown variables are left out).
     */
    public String expandTemplates(String template, Map<String, String> vars) {
        Matcher matcher = TEMPLATE_EXPRESSION.matcher(template);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String operator = matcher.group(1);
            String[] names = matcher.group(2).split(",");
            StringBuilder expansion = new StringBuilder();
            boolean query = operator.equals("?") || operator.equals("&");
            boolean reserved = operator.equals("+") || operator.equals("#");
            for (String name : names) {
                String value = vars.get(name.trim());
                if (value == null) {
                    continue;
                }
                if (query) {
                    expansion.append(expansion.length() == 0 ? operator : "&").append(name.trim()).append('=').append(encode(value, false));
                } else {
                    if (expansion.length() > 0) {
                        expansion.append(',');
                    } else if (operator.equals("#")) {
                        expansion.append('#');
                    }
                    expansion.append(encode(value, reserved));
                }
            }
            matcher.appendReplacement(sb, Matcher.quoteReplacement(expansion.toString()));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Adds embedAll=true, which makes the delivery service embed the elements of a view.
     */
    public String includeEmbedAllParam(String href) {
        return href + (href.contains("?") ? "&" : "?") + "embedAll=true";
    }

    /**
     * The unversioned href of an entity: the delivery service answers with its latest version.
     */
    public String createGetEntityHref(EntityType type, String entityName, String segmentName) {
        Map<String, String> vars = new java.util.HashMap<String, String>();
        vars.put("publicationId", _settingsService.get().getProjectId());
        vars.put("entityType", type.toEdsIdString().toLowerCase(Locale.US));
        vars.put("entityName", entityName);
        vars.put("deviceSegment", segmentName);
        String href = expandTemplates("/publication/{publicationId}/{entityType}/{entityName}?deviceSegment={deviceSegment}", vars);
        if (type == EntityType.VIEW) {
            href = includeEmbedAllParam(href);
        }
        return href;
    }

    /**
     * True if the response's Content-Type has the media type of the versioned mime type and, when
     * that names a version, the same version.
     */
    public boolean isContentTypeValid(Response response, String versionedMimeType) {
        String header = response.header("Content-Type");
        if (header == null) {
            return false;
        }
        MediaType actual = MediaType.parse(header);
        MediaType expected = MediaType.parse(versionedMimeType);
        if (actual == null || expected == null) {
            return false;
        }
        if (!actual.type().equalsIgnoreCase(expected.type()) || !actual.subtype().equalsIgnoreCase(expected.subtype())) {
            return false;
        }
        String expectedVersion = parameter(versionedMimeType, "version");
        return expectedVersion == null || expectedVersion.equals(parameter(header, "version"));
    }

    /**
     * The server's Date header in milliseconds, or the local time if it has none.
     */
    public long getMillisecondsFromDateHeader(Response response) {
        Date date = response.headers().getDate("Date");
        return date != null ? date.getTime() : System.currentTimeMillis();
    }

    private static String parameter(String contentType, String name) {
        for (String part : contentType.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && pair[0].trim().equalsIgnoreCase(name)) {
                return pair[1].trim().replace("\"", "");
            }
        }
        return null;
    }

    private static String encode(String value, boolean keepReserved) {
        try {
            String encoded = URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
            if (keepReserved) {
                encoded = encoded.replace("%2F", "/").replace("%3A", ":").replace("%3F", "?").replace("%23", "#")
                        .replace("%5B", "[").replace("%5D", "]").replace("%40", "@").replace("%21", "!")
                        .replace("%24", "$").replace("%26", "&").replace("%27", "'").replace("%28", "(")
                        .replace("%29", ")").replace("%2A", "*").replace("%2B", "+").replace("%2C", ",")
                        .replace("%3B", ";").replace("%3D", "=");
            }
            return encoded;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
