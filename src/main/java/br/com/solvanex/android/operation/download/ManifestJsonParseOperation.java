/*
 * Resolves each shared resource listed in a dynamic content's manifest JSON to a persisted
 * SharedResource and a link record between the content and that resource. doWork reads the
 * descriptor from the content's manifest.json on disk, unless the content already holds one. For
 * each resource it reuses a known link, and skips the network when no update is due or the device
 * is offline. Otherwise it fetches the resource's symlink JSON and, when that names a latest
 * version, the headers of that version. The descriptor's sharedResourcesMap holds the
 * resource-to-link results across iterations. After the loop, a freshly read descriptor is stored
 * on the content and the purge blockers are refreshed.
 */
package br.com.solvanex.android.operation.download;

import br.com.solvanex.android.ViewerExceptionCode;
import br.com.solvanex.android.articlemodel.parser.ManifestJsonReader;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.entitlement.EntitlementHelper;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.DynamicBanner;
import br.com.solvanex.android.model.DynamicContent;
import br.com.solvanex.android.model.SharedResource;
import br.com.solvanex.android.model.factory.EntityFactory;
import br.com.solvanex.android.model.joins.ArticleSharedResource;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.model.joins.DynamicBannerSharedResource;
import br.com.solvanex.android.model.joins.DynamicContentSharedResource;
import br.com.solvanex.android.model.joins.UnversionedReference;
import br.com.solvanex.android.model.vo.LinkDescriptor;
import br.com.solvanex.android.model.vo.ManifestJsonDescriptor;
import br.com.solvanex.android.model.vo.Resource;
import br.com.solvanex.android.model.vo.SharedResourceDescriptor;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationProgress;
import br.com.solvanex.android.operation.exceptions.DistributionException;
import br.com.solvanex.android.operation.purge.PurgeManager;
import br.com.solvanex.android.utils.FileUtils;
import br.com.solvanex.android.utils.NetworkUtils;
import br.com.solvanex.android.utils.SharedResourceUtils;
import br.com.solvanex.android.utils.factories.StreamFactory;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

import okhttp3.ResponseBody;

/**
 * This class reads the manifest json of a dynamic content, resolves its shared resources
 * and records the shared resource references in the db
 */
public class ManifestJsonParseOperation extends Operation<OperationProgress> {

	private final ManifestJsonReader _manifestJsonReader;
	private final DynamicContent _dynamicContent;
	private final CollectionElement _collectionElement;
	private final FileUtils _fileUtils;
	private final StreamFactory _streamFactory;

	@Inject SettingsService _settingsService;
	@Inject EntityFactory _entityFactory;
	@Inject PurgeManager _purgeManager;
	@Inject SharedResourceUtils _sharedResourceUtils;
	@Inject NetworkUtils _networkUtils;
	@Inject EntitlementHelper _entitlementHelper;

	public ManifestJsonParseOperation(CollectionElement collectionElement, DynamicContent dynamicContent, FileUtils fileUtils, StreamFactory streamFactory, ManifestJsonReader manifestJsonReader) {
		super(false);
		_collectionElement = collectionElement;
		_dynamicContent = dynamicContent;
		_fileUtils = fileUtils;
		_streamFactory = streamFactory;
		_manifestJsonReader = manifestJsonReader;

	}

	@Override
	public void doWork() throws Throwable {
		// Absolute path of the content's root folder; manifest.json is read from directly inside
		// it.
		final String root = _dynamicContent.getRoot().getAbsolutePath();
		DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning manifest json parse for dynamicContent %s at path %s", _dynamicContent.getId(), root);

		// Read the manifest json file
		ManifestJsonDescriptor manifestJsonDescriptor;
		// A descriptor already held by the content is reused, so the file is read only when the
		// content has none.
		if (_dynamicContent.getManifestJson() == null) {
			File file = _fileUtils.createFile(root + File.separatorChar + "manifest.json");
			InputStream input = _streamFactory.createFileInputStream(file);
			manifestJsonDescriptor = _manifestJsonReader.readManifestJson(input);
		} else {
			// Already read, just use it
			manifestJsonDescriptor = _dynamicContent.getManifestJson();
		}
		// Sampled once for the whole loop, so a connection change midway does not alter which
		// resources are refreshed.
		final boolean networkAvailable = _networkUtils.isOnline();

		// Resolve shared resources
		List<DynamicContentSharedResource> existingSharedResources = _dynamicContent.getSharedResources();
		// Each pass either ends with the resource mapped in sharedResourcesMap to a link or
		// throws, and a throw ends the whole parse.
		for (Resource resource : manifestJsonDescriptor.sharedResources) {
			DynamicContentSharedResource dynamicContentSharedResource = null;

			// Attempt to associate the resource with a known shared resource through its symbolic link
			if (!manifestJsonDescriptor.sharedResourcesMap.containsKey(resource)) {
				File sourceFile = _sharedResourceUtils.createSymbolicLinkFrom(resource);
				for (DynamicContentSharedResource existingResource : existingSharedResources) {
					if (sourceFile.equals(existingResource.getSymbolicLinkFrom())) {
						// Found
						manifestJsonDescriptor.sharedResourcesMap.put(resource, existingResource);
						break;
					}
				}
			}

			// If the resource descriptor exists in the map, use it
			UnversionedReference<SharedResource> ref = null;
			// A mapped link supplies the unversioned reference. An unmapped resource keeps ref
			// null and is always fetched.
			if (manifestJsonDescriptor.sharedResourcesMap.containsKey(resource)) {
				dynamicContentSharedResource = manifestJsonDescriptor.sharedResourcesMap.get(resource);
				ref = dynamicContentSharedResource.getSharedResource();
			}

			// Determine if we should get the latest
			if (ref != null) {
				// With a known reference, the network is used only when the reference is flagged
				// for auto-update and the device is online. In every other case the cached link is
				// kept and the loop moves on.
				if (ref.shouldTryAutoUpdate()) {
					if (!networkAvailable) {
						DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Shared resource needs to be updated. However, we're not online and will use the cached version. %s", ref.getEntityId());
						continue;
					} else {
						DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "We're online and the shared resource needs updating. Attempting update. %s", ref.getEntityId());
					}
				} else {
					DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Shared resource does not need an update: %s", ref.getEntityId());
					continue;
				}
			}

			// The response body is read below as a JSON document with an href field and an
			// optional latest field.
			String href = _settingsService.createDeliveryUrl(resource.href);
			EntitlementHelper.TokenResponse tokenResponse = _entitlementHelper.performBasicHttpRequest(href, _dynamicContent, _collectionElement.getCollection());
			ResponseBody body = tokenResponse.response.body();
			// This finally closes the first body on every path, including the continue inside the
			// lock below and any thrown exception.
			try {
				if (tokenResponse.response.isSuccessful()) {

					// Create a SharedResourceDescriptor to represent the currently active symlink version
					SharedResourceDescriptor sharedResourceDescriptor = new SharedResourceDescriptor();
					JsonNode root1 = new ObjectMapper().readTree(body.byteStream());
					String currentHref = root1.get("href").asText();
					JsonNode latestNode = root1.get("latest");
					String latestHref = latestNode == null ? null : latestNode.asText();
					// Without a latest link, the current href serves as both selfHref and entity
					// id, and lastModified is the literal "unknown".
					if (latestHref == null) {
						DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Symlink file was missing the latest link. This can happen for content that has never been updated. %s", currentHref);
						sharedResourceDescriptor.selfHref = currentHref;
						sharedResourceDescriptor.entityId = currentHref;
						sharedResourceDescriptor.lastModified = "unknown";
					} else {
						// The latest href becomes the entity id. It is also kept as the
						// latestVersion link, which is used below to fill a missing latest version
						// href.
						sharedResourceDescriptor.entityId = latestHref;
						sharedResourceDescriptor.links = new HashMap<>();
						LinkDescriptor linkDescriptor = new LinkDescriptor();
						linkDescriptor.href = latestHref;
						linkDescriptor.name = "latest";
						sharedResourceDescriptor.links.put("latestVersion", linkDescriptor);

						// Request the latest versioned url to get the lastModified value
						String latestVersionDeliveryUrl = _settingsService.createDeliveryUrl(latestHref);
						EntitlementHelper.TokenResponse tokenResponse2 = _entitlementHelper.performBasicHttpRequest(latestVersionDeliveryUrl, _dynamicContent, _collectionElement.getCollection());
						ResponseBody body2 = null;
						try {
							if (tokenResponse2.response.isSuccessful()) {
								String lastModified = tokenResponse2.response.header("Last-Modified", null);
								sharedResourceDescriptor.lastModified = lastModified;

								// Populate selfHref from the "Link" response header value
								String linkHeader = tokenResponse2.response.header("Link", null);
								// Example: a Link value of "<a/b/manifest.json>; rel=self" gives
								// index 5 and selfHref "a/b/". This drops the leading angle
								// bracket and the file name.
								int index = linkHeader.lastIndexOf("manifest.json");
								String selfHref = linkHeader.substring(1, index);
								sharedResourceDescriptor.selfHref = selfHref;

								DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Shared resource lastModified:%s, href:%s, latest:%s, Link:%s, selfHref:%s", lastModified, currentHref, latestHref, linkHeader, sharedResourceDescriptor.selfHref);
							} else {
								// A failed latest-version request aborts the whole parse, and the
								// finally still closes its body.
								throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Invalid response", null, tokenResponse2.requestUrl, tokenResponse2.response.code());
							}
						} finally {
							body2 = tokenResponse2.response.body();
							if (body2 != null) {
								body2.close();
							}
						}
					}
					// Ties the shared resource to the publication of the content being parsed.
					sharedResourceDescriptor.publicationId = _dynamicContent.getPublication().getEntityId();

					// Find existing or persist a new SharedResource
					SharedResource sharedResource = _entityFactory.getOrCreateSharedResource(sharedResourceDescriptor);
					// The stored lastModified is replaced whenever it differs from the fetched
					// value. That includes "unknown", or null when the Last-Modified header is
					// absent.
					String lastModified = sharedResource.getLastModified();
					if (lastModified == null
							|| !lastModified.equals(sharedResourceDescriptor.lastModified)) {
						sharedResource.setLastModified(sharedResourceDescriptor.lastModified);
					}
					// Ensure latest version href
					String latestVersionHref = sharedResource.getLatestVersionHref();
					// The latest version href is filled only when none is stored, so an existing
					// value is never overwritten here.
					if (latestVersionHref == null) {
						if (sharedResourceDescriptor.links != null && sharedResourceDescriptor.links.containsKey("latestVersion")) {
							latestVersionHref = sharedResourceDescriptor.links.get("latestVersion").href;
							sharedResource.setLatestVersionHref(latestVersionHref);
						}
					}
					sharedResource.persist();

					// An existing reference is repointed at the resource just fetched and its
					// auto-update flag is cleared. Later parses then skip the network for it until
					// the flag is set again.
					if (ref != null) {
						// Reference is already completely setup
						ref.setLatest(sharedResource);
						ref.setTryAutoUpdate(false);
						ref.persist();
					}

					// Synchronize on database lock for final changes
					Object databaseLock = null;
					// Articles and banners each use their own lock. Any other content type fails
					// here, after the SharedResource has already been persisted.
					if (_dynamicContent instanceof Article) {
						databaseLock = ArticleSharedResource.DATABASE_LOCK;
					} else if (_dynamicContent instanceof DynamicBanner) {
						databaseLock = DynamicBannerSharedResource.DATABASE_LOCK;
					} else {
						throw new IllegalArgumentException("Unsupported content type: "+_dynamicContent.getClass().getSimpleName());
					}
					// The lookup and the creation below run while holding the type's static lock,
					// so they do not interleave with other code holding the same lock.
					synchronized (databaseLock) {

						// Look for existing link records of this shared resource
						for (DynamicContentSharedResource dcsr : existingSharedResources) {
							// Every existing link whose shared resource has the fetched entity id
							// is mapped to this resource. With several matches, the last one wins.
							if (sharedResource.getEntityId().equals(dcsr.getSharedResource().getEntityId())) {
								// Add the link record to our map
								manifestJsonDescriptor.sharedResourcesMap.put(resource, dcsr);
							}
						}

						// A resource already linked, either from the start or by the scan above,
						// needs no new link. The continue still passes through the finally that
						// closes the body.
						if (manifestJsonDescriptor.sharedResourcesMap.containsKey(resource)) {
							// Skip
							continue;
						}

						// Create reference if not exists
						if (ref == null) {
							// The new reference is keyed by the shared resource's entity id and
							// set to point at it as its latest version.
							ref = _entityFactory.getOrCreateUnversionedReference(sharedResource.getEntityId(), sharedResource);
							ref.setLatest(sharedResource);
						}

						// Create the link
						if (_dynamicContent instanceof Article) {
							dynamicContentSharedResource = _entityFactory.createArticleSharedResource((Article)_dynamicContent, resource, ref);
						} else if (_dynamicContent instanceof DynamicBanner) {
							dynamicContentSharedResource = _entityFactory.createDynamicBannerSharedResource((DynamicBanner)_dynamicContent, resource, ref);
						} else {
							throw new IllegalArgumentException("Unsupported content type: "+_dynamicContent.getClass().getSimpleName());
						}
						dynamicContentSharedResource.persist();
						// Mapping the new link means a duplicate of this resource later in the
						// list takes the known-link path, and the link is kept in the stored
						// descriptor.
						manifestJsonDescriptor.sharedResourcesMap.put(resource, dynamicContentSharedResource);
					}

				} else {
					// A failed symlink request aborts the parse, reporting the request URL and
					// status code.
					throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Invalid response", null, tokenResponse.requestUrl, tokenResponse.response.code());
				}
			} finally {
				if (body != null) {
					body.close();
				}
			}
		}

		// Reached only when every resource was handled without an exception. Only a freshly read
		// descriptor is stored; one the content already held is left as it was.
		if (_dynamicContent.getManifestJson() == null) {
			_dynamicContent.setManifestJson(manifestJsonDescriptor);
		}
		// Runs after all links are settled, so the purge blockers reflect the content's final
		// shared resources.
		_purgeManager.updateSharedResourcePurgeBlockers(_dynamicContent);

		DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Completed manifest json parse for dynamicContent %s at path %s", _dynamicContent.getId(), root);
	}

	@Override
	public String getThreadDescription() {
		// The content id, the same id logged at the start and end of doWork.
		return _dynamicContent.getId();
	}
}
