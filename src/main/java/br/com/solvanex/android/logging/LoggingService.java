/*
 * Builds JSON reports of client-side entity errors and posts them to the configured logging
 * endpoint. A caller gets a LogBuilder from createLogBuilder, sets any of its fields and calls
 * send(). send() serializes the report on the calling thread and queues post() on the
 * NetworkExecutor. post() logs a refused response or an I/O failure and does not retry. A report
 * whose JSON cannot be built is logged and dropped before any network work starts.
 */
package br.com.solvanex.android.logging;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.utils.HttpUtils;
import br.com.solvanex.android.utils.concurrent.NetworkExecutor;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports client-side errors about entities (failed downloads, bad manifests, unexpected
 * responses) to the logging endpoint of the configuration, so that the publisher sees content
 * that fails on devices. Reports are sent in the background and dropped when they cannot be sent.
 */
@Singleton
public class LoggingService {

    /**
     * Each constant's name() is sent unchanged as the report's clientEvent value.
     */
    public enum ClientEvent {
        ArticleDownloadError,
        ArticleManifestError,
        ArticleParseError,
        ArticleUpdateError,
        DownloadError,
        DynamicBannerDownloadError,
        DynamicBannerManifestError,
        DynamicBannerParseError,
        EntitlementUpdateError,
        UpdateError
    }

    /**
     * Lower case because the names are the values sent to the server.
     */
    public enum ClientEventErrorType {
        missingData,
        unexpectedResponse,
        xmlParse
    }

    /**
     * Details of the response that caused the event.
     */
    public static class ClientEventPayload {
        /**
         * Kept as a String and copied unchanged into the nested "payload" object, like message.
         */
        public String httpStatusCode;
        public String message;

        public ClientEventPayload() {
        }
    }

    /**
     * Media type given to every report body that post() sends.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    @Inject
    SettingsService _settingsService;
    @Inject
    HttpUtils _httpUtils;
    @Inject
    NetworkExecutor _networkExecutor;

    @Inject
    public LoggingService() {
    }

    public LogBuilder createLogBuilder() {
        return new LogBuilder();
    }

    /**
     * One report; each setter returns the builder, and send() hands the report off.
     */
    public class LogBuilder {
        /**
         * Any of these may stay unset; toJson still puts them, and org.json drops a key whose
         * value is null.
         */
        private String _entityId;
        private ClientEvent _clientEvent;
        private ClientEventErrorType _errorType;
        private String _message;
        private ClientEventPayload _payload;

        private LogBuilder() {
        }

        public LogBuilder setEntityId(String entityId) {
            _entityId = entityId;
            return this;
        }

        public LogBuilder setClientEvent(ClientEvent clientEvent) {
            _clientEvent = clientEvent;
            return this;
        }

        public LogBuilder setClientEventErrorType(ClientEventErrorType errorType) {
            _errorType = errorType;
            return this;
        }

        public LogBuilder setMessage(String message) {
            _message = message;
            return this;
        }

        public LogBuilder setPayload(ClientEventPayload payload) {
            _payload = payload;
            return this;
        }

        public void send() {
            final String body;
            try {
                // The body is built here, before queueing, so it holds the builder fields and
                // settings as they are at send time; setter calls made later on this builder do
                // not change the queued report.
                body = toJson().toString();
            }
            catch (JSONException e) {
                DpsLog.e(DpsLogCategory.DELIVERY, e, "Could not build the client event report");
                return;
            }
            DpsLog.d(DpsLogCategory.DELIVERY, "Client event: %s", body);
            _networkExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    post(body);
                }
            });
        }

        private JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            // Passing null to JSONObject.put removes the key, so an unset event or error type is
            // left out rather than sent as null.
            json.put("clientEvent", _clientEvent != null ? _clientEvent.name() : null);
            json.put("clientEventErrorType", _errorType != null ? _errorType.name() : null);
            json.put("entityId", _entityId);
            json.put("message", _message);
            // The nested payload object is written only when a payload was set.
            if (_payload != null) {
                JSONObject payload = new JSONObject();
                payload.put("httpStatusCode", _payload.httpStatusCode);
                payload.put("message", _payload.message);
                json.put("payload", payload);
            }
            // Publication, segment, viewer version and timestamp are read afresh for every report
            // rather than stored in the builder.
            json.put("publicationId", _settingsService.getProjectId());
            json.put("deviceSegment", _settingsService.getSegmentName());
            json.put("viewerVersion", MainApplication.getViewerVersion());
            json.put("timestamp", System.currentTimeMillis());
            return json;
        }
    }

    private void post(String body) {
        try {
            // The endpoint is looked up on every post, so a configuration change applies to the
            // next report sent.
            String url = _settingsService.getEndpoint(SettingsService.LOGGING_ENDPOINT);
            Request request = _httpUtils.createRequestBuilder()
                    .url(url)
                    .post(RequestBody.create(JSON, body))
                    .build();
            // execute() is a blocking call, which is why post() is run on the network executor and
            // never on the caller's thread.
            Response response = _httpUtils.getHttpClient().newCall(request).execute();
            try {
                if (!response.isSuccessful()) {
                    DpsLog.w(DpsLogCategory.DELIVERY, "Client event report refused: %d", response.code());
                }
            }
            finally {
                // Closing in finally releases the response whether or not the server accepted the
                // report.
                response.close();
            }
        }
        catch (IOException e) {
            // Only I/O failures are caught here; they are logged at debug level and the report is
            // lost.
            DpsLog.d(DpsLogCategory.DELIVERY, "Client event report not sent: %s", e.getMessage());
        }
    }
}
