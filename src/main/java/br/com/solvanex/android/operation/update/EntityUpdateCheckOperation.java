/*
 * Checks for a newer version of an entity and records it on the entity's unversioned reference.
 * getLatestVersion requests the entity's latest metadata with entitlement and parses the body and
 * the EdgeAuth headers into a descriptor. doWork then takes one of two paths. If the descriptor is
 * the same version, it refreshes the current entity's token. If the version is not merely similar,
 * it lets processDependencies prepare related entities, obtains the new entity from the factory
 * and sets it as latest.
 */
package br.com.solvanex.android.operation.update;

import br.com.solvanex.android.ViewerExceptionCode;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.entitlement.EdgeAuthToken;
import br.com.solvanex.android.entitlement.EntitlementHelper;
import br.com.solvanex.android.model.Entity;
import br.com.solvanex.android.model.enums.EntityType;
import br.com.solvanex.android.model.factory.EntityFactory;
import br.com.solvanex.android.model.joins.UnversionedReference;
import br.com.solvanex.android.model.vo.EntityDescriptor;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationProgress;
import br.com.solvanex.android.operation.VersionedEntityMimeTypes;
import br.com.solvanex.android.operation.exceptions.DistributionException;
import br.com.solvanex.android.utils.EntityDeliveryServiceParser;
import br.com.solvanex.android.utils.EntityDeliveryServiceParserException;
import br.com.solvanex.android.utils.HttpUtils;

import com.google.common.base.Strings;

import java.io.IOException;

import javax.inject.Inject;

import okhttp3.ResponseBody;

public class EntityUpdateCheckOperation<T extends Entity> extends Operation<OperationProgress>
{
	private UnversionedReference<T> _reference;

	@Inject
	HttpUtils _httpUtils;
	@Inject
	SettingsService _settingsService;
	@Inject
	EntityFactory _entityFactory;
	@Inject
	VersionedEntityMimeTypes _versionedMimeTypes;
	@Inject
	EntitlementHelper _entitlementHelper;
	@Inject
	EntityDeliveryServiceParser _entityParser;

	public EntityUpdateCheckOperation(UnversionedReference<T> entity)
	{
		super(true);
		_reference = entity;
		DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Update Initialized: %s", DpsLog.getName(_reference.getCurrent()));
	}

	@Override
	protected void doWork() throws Throwable
	{
		T current = _reference.getCurrent();

		DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Requested: %s", DpsLog.getName(current));
		DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Update Requested: %s", DpsLog.getName(current));

		EntityDescriptor desc = getLatestVersion();

		DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Response: %s", DpsLog.getName(current));
		DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Update Response: %s", DpsLog.getName(current));

		if (desc != null)
		{
			if (current.isSame(desc))
			{
				// Apply the resolved EdgeAuth token information, since it is important to keep track of when it is
				// expiring and what
				// scopes it is valid for.
				current.setEdgeAuthToken(new EdgeAuthToken(desc.edgeAuthToken, desc.edgeAuthTokenTimestamp,
						desc.edgeAuthTokenDuration, desc.edgeAuthTokenScope));
				// Persisted in the background because only the token changed; a new version below
				// is persisted synchronously before it is linked.
				current.backgroundPersist();
			}
			else if (!current.isSimilar(desc)) // only care about direct version updates
			{
				// Dependencies are processed only for a version the factory has never held, so
				// repeating the check for an already created version skips that work.
				if (!_entityFactory.hasEntity(desc))
				{
					processDependencies(desc);
				}

				@SuppressWarnings("unchecked")
				T entity = (T) _entityFactory.getOrCreateEntity(desc);
				entity.persist();
				_reference.setLatest(entity);
			}
		}

		// Reached even when no descriptor came back or nothing changed, so the reference records a
		// finished check. An exception thrown earlier skips both this and the persist.
		_reference.setUpdateCompleted();
		_reference.persist();

		DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Done: %s", DpsLog.getName(current));
		DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Update Done: %s", DpsLog.getName(current));
	}

	/**
	 * Retrieve the latest version of the entity.
	 */
	protected EntityDescriptor getLatestVersion() throws IOException, EntityDeliveryServiceParserException,
			DistributionException
	{
		EntityDescriptor desc;
		// The entity's own latest-version link is preferred. Only when it is null or empty is one
		// built from the entity type, its name and the configured segment.
		String latestVersionHref = _reference.getCurrent().getLatestVersionHref();
		if (Strings.isNullOrEmpty(latestVersionHref))
		{
			// Create one using knowledge of the segment and entity type.
			latestVersionHref = _httpUtils.createGetEntityHref(EntityType.parse(_reference.getCurrent()), _reference
					.getCurrent().getName(), _settingsService.getSegmentName());
		}

		// Taken before the request is sent, so the token timing conversion below is anchored to
		// the start of the request.
		long requestTimestampMillis = System.currentTimeMillis();

		// get response
		String url = _settingsService.createDeliveryUrl(latestVersionHref);
		String mimeType = _versionedMimeTypes.getMimeType(_reference.getCurrent());
		EntitlementHelper.TokenResponse tokenResponse = _entitlementHelper
				.performMetadataHttpRequest(url, _reference.getCurrent(), mimeType);

		// do conversion
		ResponseBody body = tokenResponse.response.body();
		try
		{
			// A non-success status, or a content type that does not match the requested mime type,
			// ends the check with a BAD_RESPONSE error that carries the request URL and status
			// code.
			if (!tokenResponse.response.isSuccessful()
					|| !_httpUtils.isContentTypeValid(tokenResponse.response, mimeType))
			{
				throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Invalid EDS response", null,
						tokenResponse.requestUrl, tokenResponse.response.code());
			}

			// convert to intermediate version
			desc = _reference.getCurrent().jsonToDescriptor(body.byteStream());

			// Get EdgeAuth state information
			desc.edgeAuthToken = tokenResponse.response.header("x-dps-edgeauth-token");
			// The expiry header is parsed as a long. Together with the request start time and the
			// server Date header, it goes to the parser to resolve the timestamp and duration that
			// doWork later reads from the descriptor.
			desc.edgeAuthTokenExpiration = Long.valueOf(tokenResponse.response
					.header("x-dps-edgeauth-expires-at"));
			desc.edgeAuthTokenScope = tokenResponse.response.header("x-dps-edgeauth-scope");

			// Resolve timestamp and duration for the EdgeAuth token.
			_entityParser.convertEdgeAuthTokenExpirationToTimestampAndDuration(desc, requestTimestampMillis, _httpUtils
					.getMillisecondsFromDateHeader(tokenResponse.response));
		}
		finally
		{
			// The body is closed whether parsing succeeds or throws.
			if (body != null)
			{
				body.close();
			}
		}

		return desc;
	}

	/**
	 * Empty by default, so plain entities need no preparation. It runs before getOrCreateEntity,
	 * and an exception here aborts the update before the reference changes.
	 */
	protected void processDependencies(EntityDescriptor newDesc) throws Throwable
	{
	}

	@Override
	public String getThreadDescription()
	{
		return _reference.toString();
	}
}
