/*
 * Fetches fresh metadata for one entity from the delivery service and saves it locally. doWork
 * picks the self or latest-version href, builds the delivery URL, and sends the request through
 * the entitlement helper with the entity's versioned mime type. It rejects failed or wrongly typed
 * responses and parses the body into a descriptor. It then copies the edge-auth headers onto that
 * descriptor and runs the processDependencies hook for subclasses. If the descriptor differs, a
 * new entity is persisted and the unversioned latest reference is moved to it. Otherwise the
 * existing entity is updated in place.
 */
package br.com.solvanex.android.operation.refresh;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.ViewerExceptionCode;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.entitlement.EntitlementHelper;
import br.com.solvanex.android.logging.LoggingService;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.Entity;
import br.com.solvanex.android.model.Publication;
import br.com.solvanex.android.model.factory.EntityFactory;
import br.com.solvanex.android.model.joins.UnversionedReference;
import br.com.solvanex.android.model.vo.DynamicContentDescriptor;
import br.com.solvanex.android.model.vo.EntityDescriptor;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationProgress;
import br.com.solvanex.android.operation.VersionedEntityMimeTypes;
import br.com.solvanex.android.operation.exceptions.DistributionException;
import br.com.solvanex.android.utils.EntityDeliveryServiceParser;
import br.com.solvanex.android.utils.HttpUtils;
import br.com.solvanex.android.utils.PerformanceLogger;

import javax.inject.Inject;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * This refreshes an Entity based on what the DPS delivers for the entity's HREF and persists the
 * result.
 */
public class EntityRefreshOperation extends Operation<OperationProgress> {
    /**
     * The local entity being refreshed; it supplies the request href and mime type, and it is
     * either updated in place or replaced as the target of its unversioned reference.
     */
    private final Entity _entity;
    @Inject HttpUtils _httpUtils;
    @Inject SettingsService _settingsService;
    @Inject EntityFactory _entityFactory;
    @Inject LoggingService _loggingService;

    @Inject
    VersionedEntityMimeTypes _versionedMimeTypes;

    @Inject
    EntitlementHelper _entitlementHelper;

    @Inject
    EntityDeliveryServiceParser _entityParser;

    /**
     * Create a refresh operation for the DPS Entity.
     */
    public EntityRefreshOperation(Entity entity) {
        super(true);
        _entity = entity;
    }

    @Override
    protected void doWork() throws Throwable {
        // Paired start, response, parse and done logs under two categories mark each phase of the
        // refresh for the same entity name.
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Started: %s", DpsLog.getName(_entity));
        DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Refresh Started: %s", DpsLog.getName(_entity));

        if (MainApplication.isPerformance()) {
            if (_entity instanceof Publication) {
                // The tag and label built here must match those in the end-timestamp calls after
                // the request, or the timing pair will not line up; publications and other
                // entities use separate tags.
                PerformanceLogger.startTimeStamp("PUBLICATION", "Publication Request" + PerformanceLogger.ENTITY_ID
                        + _entity.getEntityId() + _entity.getId());
            } else {
                PerformanceLogger.startTimeStamp("ENTITY_REQUEST", "Entity Request" + PerformanceLogger.ENTITY_ID
                        + _entity.getEntityId() + _entity.getId());
            }
        }

        String href = _entity.getSelfHref();
        String latestHref = _entity.getLatestVersionHref();
        // collections refresh via their latest version href when one is known
        if (_entity instanceof Collection && latestHref != null) {
            href = latestHref;
        }

        // Taken before the request is sent, so the token expiration computed later is measured
        // from when the request left, not when the response arrived.
        long requestTimestampMillis = System.currentTimeMillis();

        String url = _settingsService.createDeliveryUrl(href);
        // The same mime type is sent with the request and later required of the response's content
        // type.
        String mimeType = _versionedMimeTypes.getMimeType(_entity);

        EntitlementHelper.TokenResponse tokenResponse = _entitlementHelper.performMetadataHttpRequest(url, _entity, mimeType);
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Response: %s", DpsLog.getName(_entity));
        DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Refresh Response: %s", DpsLog.getName(_entity));

        if (MainApplication.isPerformance()) {
            if (_entity instanceof Publication) {
                PerformanceLogger.endTimeStamp("PUBLICATION", "Publication Request" + PerformanceLogger.ENTITY_ID
                        + _entity.getEntityId() + _entity.getId());
            } else {
                PerformanceLogger.endTimeStamp("ENTITY_REQUEST", "Entity Request" + PerformanceLogger.ENTITY_ID
                        + _entity.getEntityId() + _entity.getId());
            }
        }

        // The body is fetched before the try so the finally block closes it on every path,
        // including the exceptions thrown for bad responses and dynamic content.
        ResponseBody body = tokenResponse.response.body();
        try {
            // A non-successful status or an unexpected content type is logged as an update error
            // and aborts the refresh before any parsing.
            if (!tokenResponse.response.isSuccessful() || !_httpUtils.isContentTypeValid(tokenResponse.response, mimeType)) {
                throw createDistributionException(tokenResponse.requestUrl, tokenResponse.response);
            }

            EntityDescriptor desc = _entity.jsonToDescriptor(body.byteStream());
            DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Done Parsing: %s", DpsLog.getName(_entity));
            DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Refresh Parsed: %s", DpsLog.getName(_entity));

            // A null descriptor skips all updating and persisting; the body is still closed and
            // the done logs still run.
            if (desc != null) {
                desc.edgeAuthToken = tokenResponse.response.header("x-dps-edgeauth-token");
                desc.edgeAuthTokenExpiration = Long.valueOf(tokenResponse.response.header("x-dps-edgeauth-expires-at"));
                desc.edgeAuthTokenScope = tokenResponse.response.header("x-dps-edgeauth-scope");
                // convert edge auth token expiration to a timestamp and duration, based on the request time and the response date.
                _entityParser.convertEdgeAuthTokenExpirationToTimestampAndDuration(desc, requestTimestampMillis, _httpUtils.getMillisecondsFromDateHeader(tokenResponse.response));

                // The subclass hook runs before the change check, so it can adjust the descriptor
                // or throw to stop the refresh before anything is persisted.
                processDependencies(desc);

                // A new entity is created only when the descriptor differs and the entity is not a
                // search collection; a search collection always takes the in-place update branch
                // even if its descriptor changed.
                if (!_entity.isSame(desc) && (!(_entity instanceof Collection) || !((Collection) _entity).isSearch())) {
                    // A changed descriptor that is dynamic content is treated as an invalid
                    // response instead of creating a new entity.
                    if (desc instanceof DynamicContentDescriptor) {
                        throw createDistributionException(tokenResponse.requestUrl, tokenResponse.response);
                    }

                    Entity entity = _entityFactory.getOrCreateEntity(desc);
                    entity.persist();

                    // The _latest reference needs to be updated since we know the reference for this
                    // version is different
                    UnversionedReference<Entity> reference = UnversionedReference.getDao().queryForId(_entity.getEntityId());
                    // A missing reference is created only for unversioned entities; for a
                    // versioned entity with no reference, nothing is repointed.
                    if (reference == null && !entity.isVersioned()) {
                        reference = _entityFactory.getOrCreateUnversionedReference(_entity.getEntityId(), _entity);
                    }
                    if (reference != null) {
                        reference.setLatest(entity);
                    }
                } else {
                    // No alterations were detected, but we should still record a refresh temporally
                    _entity.updateWith(_key, this, desc, false);
                    _entity.persist();
                }
            }

        } finally {
            if (body != null) {
                body.close();
            }
        }
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Done: %s", DpsLog.getName(_entity));
        DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Refresh Done: %s", DpsLog.getName(_entity));
    }

    /**
     * Sends an UpdateError client event with the status code and response text, then returns the
     * exception for the caller to throw; for example, a 404 response records httpStatusCode "404"
     * and produces a BAD_RESPONSE exception.
     */
    private DistributionException createDistributionException(String requestUrl, Response response) {
        String errorMessage = "Invalid EDS response: " + response.toString();
        LoggingService.ClientEventPayload clientEventPayload = new LoggingService.ClientEventPayload();
        clientEventPayload.httpStatusCode = Integer.toString(response.code());
        clientEventPayload.message = errorMessage;
        _loggingService.createLogBuilder()
                .setEntityId(_entity.getId())
                .setClientEvent(LoggingService.ClientEvent.UpdateError)
                .setClientEventErrorType(LoggingService.ClientEventErrorType.unexpectedResponse)
                .setPayload(clientEventPayload)
                .send();

        return new DistributionException(
                ViewerExceptionCode.BAD_RESPONSE,
                errorMessage,
                null,
                requestUrl,
                response.code());
    }

    /**
     * Override this method to handle dependencies of the descripor.
     */
    protected void processDependencies(EntityDescriptor newDesc) throws Throwable {}

    /**
     * Labels the thread running this operation with the entity's text form.
     */
    @Override
    public String getThreadDescription() {
        return _entity.toString();
    }
}
