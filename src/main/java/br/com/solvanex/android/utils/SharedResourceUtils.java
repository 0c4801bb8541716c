package br.com.solvanex.android.utils;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.model.DynamicBanner;
import br.com.solvanex.android.model.DynamicContent;
import br.com.solvanex.android.model.SharedResource;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.model.joins.DynamicContentSharedResource;
import br.com.solvanex.android.model.joins.UnversionedReference;
import br.com.solvanex.android.model.vo.ManifestJsonDescriptor;
import br.com.solvanex.android.model.vo.Resource;
import br.com.solvanex.android.operation.purge.PurgeManager;
import br.com.solvanex.android.signal.collection.ISignalingPagedChunk;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One shared instance; it holds no state beyond the settings service used to build delivery URLs.
 */
@Singleton
public class SharedResourceUtils
{
    private final SettingsService _settingsService;

    @Inject
    public SharedResourceUtils(SettingsService settingsService)
    {
        _settingsService = settingsService;
    }

    /**
     * If the fileUri needs to be converted to a shared resource Uri, it is returned. Else, the original uri is returned.
     *
     * @param dynamicContent
     * @param u
     * @return
     */
    public Uri convertSharedResourceUri(DynamicContent dynamicContent, Map<String, SharedResource> sharedResources, Uri u)
    {
        if (UriUtils.isFileUri(u))
        {
            List<DynamicContentSharedResource> contentSharedResources = dynamicContent.getSharedResources();

            // With no references on the content, or no versions to look up, there is nothing to
            // map and u is returned unchanged.
            if (contentSharedResources != null && !contentSharedResources.isEmpty() && sharedResources != null && !sharedResources.isEmpty())
            {
                DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "convertSharedResourceUri uri=%s", u);

                String strUri = u.toString();
                for (DynamicContentSharedResource contentSharedResource : contentSharedResources)
                {
                    Uri from = Uri.fromFile(contentSharedResource.getSymbolicLinkFrom());

                    // Find the resource version that matches the one referenced by this dynamic content
                    String sharedResourceEntityId = contentSharedResource.getSharedResource().getEntityId();

                    SharedResource sharedResource = sharedResources.get(sharedResourceEntityId);
                    // A reference with no matching version is logged and skipped, so the remaining
                    // references can still match.
                    if (sharedResource == null)
                    {
                        DpsLog.e(DpsLogCategory.SHARED_RESOURCE, "Failed to find a shared resource matching entity id \"%s\" for dynamicContent \"%s\"", sharedResourceEntityId, dynamicContent.getEntityId());
                        continue;
                    }

                    Uri to = Uri.fromFile(sharedResource.getSymbolicLinkTo());

                    // Check if urls are related by checking prefix
                    if (strUri.startsWith(from.toString() + "/"))
                    {
                        u = Uri.parse(strUri.replace(from.toString(), to.toString()));
                        DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Converted shared resource uri to %s", u);
                        // The first matching reference wins; later references are not consulted.
                        break;
                    }
                }
            }
        }

        return u;
    }

    /**
     * Gets the mime type of the given url from its file extension.
     *
     * @param url
     * @return null if the platform doesn't know the type of the url
     */
    public String getMimeType(String url)
    {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null)
        {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Names the folder after the last path segment of the resource's delivery URL and places it
     * under the app's external files dir. For example, a URL ending in "/res42" gives
     * "<externalFilesDir>/res42". Returns null when the delivery URL cannot be built.
     */
    public File createSymbolicLinkFrom(Resource resource)
    {
        File file = null;

        Uri symbolicLinkUri;
        try
        {
            symbolicLinkUri = Uri.parse(_settingsService.createDeliveryUrl(resource.href));
        }
        catch (IOException e)
        {
            return file;
        }

        String symbolicFolderName = symbolicLinkUri.getLastPathSegment();
        File externalFilesDir = MainApplication.getAppContext().getExternalFilesDir(null);
        // Without external storage, the internal files dir is used, as for content roots.
        if (externalFilesDir == null)
        {
            externalFilesDir = MainApplication.getAppContext().getFilesDir();
        }
        file = new File(externalFilesDir, symbolicFolderName);
        return file;
    }

    /**
     * Returns if the shared resource manifest json needs updating. If the manifest is missing or not downloaded, this method will return true.
     * This will also return true if any shared resource needs updating.
     *
     * @param dynamicContent
     * @return true if it needs updating, false otherwise
     */
    public boolean shouldUpdateManifestJson(DynamicContent dynamicContent)
    {
        final boolean downloaded = dynamicContent.isDownloaded(DynamicContent.DownloadPart.SHARED_RESOURCE_OBJECTS);
        final ManifestJsonDescriptor descriptor = dynamicContent.getManifestJson();

        // Check if the manifest needs to be updated
        // A null descriptor is considered equivalent to a stale descriptor
        final boolean needsUpdating;

        // A missing download or descriptor counts as stale without looking at individual
        // resources. This also keeps the else branch from reaching shouldTrySharedResourceUpdate
        // with a null manifest.
        if (!downloaded || descriptor == null)
        {
            DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Shared resource manifest needs updating. downloaded=%b, descriptorNull=%b, %s",
                    downloaded, descriptor == null, dynamicContent.getName());
            needsUpdating = true;
        }
        else // The SR manifest is present, but check for inner SR updates
        {
            needsUpdating = shouldTrySharedResourceUpdate(dynamicContent);
        }

        return needsUpdating;
    }

    /**
     * Checks whether any shared resource referenced by the content's manifest needs updating.
     *
     * @param dynamicContent
     * @return
     */
    public boolean shouldTrySharedResourceUpdate(DynamicContent dynamicContent)
    {
        // Iterate through each shared resource reference
        for (DynamicContentSharedResource ref : dynamicContent.getManifestJson().sharedResourcesMap.values())
        {
            if (ref.getSharedResource().shouldTryAutoUpdate())
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the shared resources of all dynamic content within a collection.
     * For child collections directly within the collection, only the shared resources of their dynamic banners are returned.
     * @param collection
     * @return
     */
    public Set<UnversionedReference<SharedResource>> getSharedResourcesInCollection(Collection collection)
    {
        // All shared resources in the parent collection should be included
        boolean passDownToChildren = true;
        return getSharedResourcesInCollection(collection, passDownToChildren);
    }

    /**
     * Recursion goes only one level deep. Children are visited with false, and false never
     * descends further, so grandchild collections contribute nothing. The set removes references
     * shared by several elements.
     */
    private Set<UnversionedReference<SharedResource>> getSharedResourcesInCollection(Collection collection, boolean includeDynamicBannerSharedResourcesInChildCollections)
    {
        Set<UnversionedReference<SharedResource>> sharedResources = new HashSet<>();
        List<ISignalingPagedChunk> chunkList = collection.getChunks().getChunks();

        for(ISignalingPagedChunk chunk : chunkList)
        {
            List<CollectionElement> collectionElements = chunk.getElementsClone();

            for(CollectionElement collectionElement : collectionElements)
            {
                ContentElement contentElement = collectionElement.getContentElement();

                // In the parent collection all dynamic content counts; in child collections only dynamic banners do
                if(!includeDynamicBannerSharedResourcesInChildCollections && contentElement instanceof DynamicBanner
                        || includeDynamicBannerSharedResourcesInChildCollections && contentElement instanceof DynamicContent)
                {
                    // Casting a DynamicBanner here relies on it being a DynamicContent.
                    List<DynamicContentSharedResource> contentSharedResources = ((DynamicContent) contentElement).getSharedResources();

                    if(contentSharedResources != null)
                    {
                        for (DynamicContentSharedResource contentSharedResource : contentSharedResources)
                        {
                            sharedResources.add(contentSharedResource.getSharedResource());
                        }
                    }
                }

                // If we are supposed to go deeper into a recursion and this is a collection
                if(includeDynamicBannerSharedResourcesInChildCollections && contentElement instanceof Collection)
                {
                    Collection childCollection = (Collection) contentElement;
                    boolean passDownToChildren = false;
                    Set<UnversionedReference<SharedResource>> childCollectionSharedResources = getSharedResourcesInCollection(childCollection, passDownToChildren);
                    for (UnversionedReference<SharedResource> childSharedResource : childCollectionSharedResources)
                    {
                        sharedResources.add(childSharedResource);
                    }
                }
            }
        }

        return sharedResources;
    }

    /**
     * Gets the list of installed shared resources of a manifest. Each shared resource is registered with the purge manager
     * as a dependency on the specified blocker object. If a shared resource is not installed, or updates are allowed and a shared resource
     * should try updating, the registered dependencies are unregistered and <code>null</code> is returned.
     *
     * @param manifestJson the manifest to grab shared resources from
     * @param purgeBlocker object to register as a blocker
     * @param allowUpdates If <code>true</code>, {@link UnversionedReference#shouldTryAutoUpdate()} is taken into consideration and the latest version is required.
     *                     If <code>false</code>, the current version is used when it is installed and the latest version is not.
     * @param purgeManager
     * @return the list of installed shared resources, or <code>null</code> if there was a problem
     */
    public List<SharedResource> getInstalledSharedResources(ManifestJsonDescriptor manifestJson,
            Object purgeBlocker, boolean allowUpdates, PurgeManager purgeManager)
    {
        // Returns null for a null manifest and an empty list for a manifest without resources; in
        // neither case is anything registered.
        List<SharedResource> sharedResources = new ArrayList<>();
        boolean allResourcesInstalled = true;

        if (manifestJson != null)
        {
            for (DynamicContentSharedResource reference : manifestJson.sharedResourcesMap.values())
            {
                UnversionedReference<SharedResource> ref = reference.getSharedResource();

                // If updates are allowed and this shared resource should update, give up
                if ((allowUpdates && ref.shouldTryAutoUpdate()))
                {
                    DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Shared resource should try updating. Returning null list of shared resources.");
                    allResourcesInstalled = false;
                    break;
                }

                // Prefer the latest version
                SharedResource displayVersion = ref.getLatest();

                // Without updates, fall back to the current version if it is installed and the latest version is not
                if (!allowUpdates && !displayVersion.isInstalled() && ref.getCurrent().isInstalled())
                {
                    DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Latest shared resource version is not installed. Using current version instead");
                    displayVersion = ref.getCurrent();
                }

                // Register dependency on the shared resource
                final boolean greedy = false;
                // Registration happens before the install check, so an uninstalled version is
                // already in the list and gets unregistered below with the rest.
                purgeManager.registerPurgeBlocker(displayVersion, purgeBlocker, greedy);
                sharedResources.add(displayVersion);

                if (!displayVersion.isInstalled())
                {
                    allResourcesInstalled = false;
                    DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Shared resource is not installed. Returning null list of shared resources.");
                    break;
                }
            }

            // If one of the shared resources was not installed
            if (!allResourcesInstalled)
            {
                // Unregister all the added shared resources and return null
                for (SharedResource sharedResource : sharedResources)
                {
                    // Every version registered in this call is released, so a null result leaves
                    // no blockers behind for purgeBlocker.
                    purgeManager.unregisterPurgeBlocker(sharedResource, purgeBlocker, false, false);
                }

                return null;
            }
        }
        else
        {
            DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Manifest json is null. Returning null list of shared resources.");
            return null;
        }

        return sharedResources;
    }

    /**
     * Both lists must be non-null. Content is compared by reference, not equals. Resource lists
     * match when their sizes are equal and every latest entry is in the current list, regardless
     * of order.
     */
    public boolean isUpToDate(DynamicContent latestContent, List<SharedResource> latestSharedResources, DynamicContent currentContent, List<SharedResource> currentSharedResources)
    {
        // Dynamic content version is not up to date
        if (latestContent != currentContent)
        {
            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Content is not up to date because current and latest version do not match.");
            return false;
        }
        else if (currentSharedResources.size() != latestSharedResources.size()) // Shared resource size isn't the same
        {
            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Content is not up to date because the current shared resource size is %d and the latest size is %d.", currentSharedResources.size(), latestSharedResources.size());
            return false;
        }
        else
        {
            // Compare each shared resource version between the latest and current versions
            for (SharedResource latestSharedResource : latestSharedResources)
            {
                if (!currentSharedResources.contains(latestSharedResource))
                {
                    DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Content is not up to date because the current shared resource list does not contain the latest version of \"%s\"", latestSharedResource.getEntityId());
                    return false;
                }
            }
        }

        // We get here if the content in question is up to date and has the same shared resources as the current version
        return true;
    }

}
