/*
 * Decides whether a shared resource needs an automatic update by sending a conditional request for
 * its latest version, and stores the answer as the reference's try-auto-update flag. Nothing
 * happens when the flag is already set. A missing last-modified date sets the flag without asking
 * the server, and a missing latest link leaves the reference untouched. Otherwise a 200 sets the
 * flag, a 304 clears it, and any other status throws.
 */
package br.com.solvanex.android.operation.update;

import br.com.solvanex.android.ViewerExceptionCode;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.entitlement.EntitlementHelper;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.SharedResource;
import br.com.solvanex.android.model.joins.UnversionedReference;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.exceptions.DistributionException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import okhttp3.ResponseBody;

public class SharedResourceUpdateCheckOperation extends Operation
{
	@Inject
	SettingsService _settingsService;
	@Inject
	EntitlementHelper _entitlementHelper;
	private final UnversionedReference<SharedResource> _reference;
	/**
	 * Handed to the entitlement request together with the current version.
	 */
	private final Collection _parentCollection;

	public SharedResourceUpdateCheckOperation(UnversionedReference<SharedResource> reference,
			Collection parentCollection)
	{
		super(true);
		_reference = reference;
		_parentCollection = parentCollection;
	}

	@Override
	public void doWork() throws IOException, DistributionException, SQLException
	{
		// Once an update is pending the check is skipped, so repeated runs cost no request while
		// the flag stays set.
		if (!_reference.shouldTryAutoUpdate())
		{
			SharedResource currentVersion = _reference.getLatest();

			String lastModifiedDate = currentVersion.getLastModified();

			if (lastModifiedDate == null)
			{
				DpsLog.d(DpsLogCategory.SHARED_RESOURCE,
						"Shared resource is missing a last modified date. Needs update. %s", _reference.getEntityId());
				_reference.setTryAutoUpdate(true);
				_reference.persist();
				return;
			}

			String latestUrl = currentVersion.getLatestVersionHref();

			if (latestUrl == null)
			{
				DpsLog.v(DpsLogCategory.SHARED_RESOURCE,
						"Shared resource is a legacy type that is missing a latest link. No update necessary. %s",
						_reference.getEntityId());
				// Returns without persisting, leaving the reference exactly as it was.
				return;
			}

			String url = _settingsService.createDeliveryUrl(latestUrl);
			Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
			// The stored last-modified string is sent unchanged as the If-Modified-Since value, so
			// the server compares against the version already held.
			additionalHttpHeaders.put("If-Modified-Since", lastModifiedDate);

			EntitlementHelper.TokenResponse tokenResponse = _entitlementHelper.performBasicHttpRequest(url,
					currentVersion, _parentCollection, additionalHttpHeaders);

			try
			{
				if (tokenResponse.response.code() == HttpURLConnection.HTTP_OK)
				{
					DpsLog.v(DpsLogCategory.SHARED_RESOURCE,
							"Old version's modified date is %s. Update is available for %s", lastModifiedDate,
							currentVersion.getSelfHref());
					_reference.setTryAutoUpdate(true);
				}
				else if (tokenResponse.response.code() == HttpURLConnection.HTTP_NOT_MODIFIED)
				{
					DpsLog.v(DpsLogCategory.SHARED_RESOURCE,
							"Most recent version's modified date is %s. Update is not available for %s",
							lastModifiedDate, currentVersion.getSelfHref());
					_reference.setTryAutoUpdate(false);
				}
				else
				{
					throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Invalid response", null,
							tokenResponse.requestUrl, tokenResponse.response.code());
				}
				// Only reached for 200 or 304. The throw for any other status skips persisting, so
				// the flag keeps its earlier value.
				_reference.persist();
			}
			finally
			{
				// The body is closed on every path, including the throw.
				ResponseBody body = tokenResponse.response.body();
				if (body != null)
				{
					body.close();
				}
			}
		}
	}
}
