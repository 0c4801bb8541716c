/*
 * Parses the manifest.xml in a dynamic content item's root directory, but only when the item has
 * no manifest set yet. For content that is not yet installed, it finds other stored versions of
 * the same content. For each version whose manifest is downloaded, it indexes that version's
 * resources by md5 and copies matching files into this version, holding a purge blocker on the
 * source the whole time. The purgeable size is refreshed only if some file was copied. Html index
 * manifests get every resource marked as shared, and the result is stored on the content under the
 * operation's key.
 */
package br.com.solvanex.android.operation.download;

import br.com.solvanex.android.articlemodel.parser.DynamicContentManifestXmlReader;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.DynamicContent;
import br.com.solvanex.android.model.vo.DynamicContentManifestDescriptor;
import br.com.solvanex.android.model.vo.Resource;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationProgress;
import br.com.solvanex.android.operation.purge.PurgeManager;
import br.com.solvanex.android.utils.DatabaseUtils;
import br.com.solvanex.android.utils.FileUtils;
import br.com.solvanex.android.utils.factories.StreamFactory;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class ManifestXmlParseOperation extends Operation<OperationProgress> {
    private final DynamicContent _dynamicContent;
    private final FileUtils _fileUtils;
    private final DatabaseUtils _databaseUtils;
    private final StreamFactory _streamFactory;
    private final DynamicContentManifestXmlReader _dynamicContentManifestXmlReader;

    /**
     * Null until the members adapter injects it, unlike the constructor-supplied collaborators, so
     * doWork depends on injection having happened before it runs.
     */
    @Inject PurgeManager _purgeManager;

    public ManifestXmlParseOperation(final DynamicContent dynamicContent, final FileUtils fileUtils,
                                     final DatabaseUtils databaseUtils, final StreamFactory streamFactory,
                                     final DynamicContentManifestXmlReader dynamicContentManifestXmlReader) {
        super(true);

        _isCancelable = true;
        _dynamicContent = dynamicContent;
        _fileUtils = fileUtils;
        _databaseUtils = databaseUtils;
        _streamFactory = streamFactory;
        _dynamicContentManifestXmlReader = dynamicContentManifestXmlReader;
    }

    @Override
    public void doWork() throws Throwable {
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Manifest Parse:%s", DpsLog.getName(_dynamicContent));

        // A manifest that is already present means the item was parsed before, and the whole body
        // is skipped, so running the operation again does no file reads.
        if (_dynamicContent.getManifest() == null) {
            final String basePath = _dynamicContent.getRoot().getAbsolutePath();
            DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Beginning manifest parse for %s %s at path %s",
                    _dynamicContent.getClass().getSimpleName(), _dynamicContent.getId(), basePath);

            // The path is the content root, the platform separator and the fixed name
            // manifest.xml; for example, root /data/c1 gives /data/c1/manifest.xml.
            final File manifestXmlFile = _fileUtils.createFile(basePath + File.separatorChar + "manifest.xml");
            final InputStream isManifestXml = _streamFactory.createFileInputStream(manifestXmlFile);
            final DynamicContentManifestDescriptor manifest = _dynamicContentManifestXmlReader.readManifestXml(isManifestXml);

            // If this is a new version that is not installed yet, copy over matching files from other versions
            if (!_dynamicContent.isInstalled()) {
                final Collection<Resource> resources = manifest.resources.values();
                // An empty list leads to the else branch below, which only logs.
                final List<DynamicContent> otherDynamicContents = _databaseUtils.getOtherVersionDynamicContent(_dynamicContent);
                if (!otherDynamicContents.isEmpty()) {
                    DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Found %d other versions of the dynamicContent to copy files from: %s",
                            otherDynamicContents.size(), _dynamicContent.getId());

                    boolean wasFileCopied = false;
                    // This is computed once, outside the loop, because it depends only on this
                    // content. An href of 20 characters gives 19, which is passed to the copy call
                    // as the destination trim.
                    final int hrefDestinationFrontTrim = _dynamicContent.getManifestHref().length() - 1;
                    for (final DynamicContent otherDynamicContent : otherDynamicContents) {
                        // Blocks purging of the source version while its files are read. The
                        // matching unregister in finally runs whether the copy succeeds, throws,
                        // or is skipped because the source has no manifest downloaded.
                        _purgeManager.registerPurgeBlocker(otherDynamicContent, this, false);
                        try {
                            // If there is not manifest downloaded, there are no files to copy over
                            if (otherDynamicContent.isDownloaded(DynamicContent.DownloadPart.MANIFEST_XML)) {
                                DpsLog.v(DpsLogCategory.CONTENT_PROCESSING, "Other dynamicContent version %s has something downloaded. Checking for files to copy to new version. %s",
                                        otherDynamicContent.getLocalStorageId(), _dynamicContent.getLocalStorageId());

                                // Without a parsed manifest, fall back to reading the other version's manifest.json
                                DynamicContentManifestDescriptor priorDescriptor = otherDynamicContent.getManifest();
                                // A version with a downloaded manifest but no descriptor in memory
                                // has its manifest.json read from its own root instead, using the
                                // same reader that parses the xml.
                                if (priorDescriptor == null) {
                                    final String otherBasePath = otherDynamicContent.getRoot().getAbsolutePath();
                                    DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Beginning manifest json parse of old other version dynamicContent \"%s\" at path \"%s\"",
                                            otherDynamicContent.getId(), otherBasePath);
                                    final File manifestJsonFile = _fileUtils.createFile(otherBasePath + File.separatorChar + "manifest.json");
                                    final InputStream isManifestJson = _streamFactory.createFileInputStream(manifestJsonFile);
                                    priorDescriptor = _dynamicContentManifestXmlReader.readManifestXml(isManifestJson);
                                }

                                // Index the prior resources by md5 to find matching files
                                final HashMap<String, Resource> priorResourceMap = new HashMap<>();
                                for (final Resource priorResource : priorDescriptor.resources.values()) {
                                    // Keyed by md5 only. When two prior resources share an md5,
                                    // the one met later in iteration replaces the earlier one.
                                    priorResourceMap.put(priorResource.md5, priorResource);
                                }

                                // Copy the matching resources over to the new version
                                final int hrefSourceFrontTrim = otherDynamicContent.getManifestHref().length() - 1;
                                // The OR-assignment keeps the flag true once any version has
                                // copied something. A later version that copies nothing, or throws
                                // into the catch, cannot reset it.
                                wasFileCopied |= _fileUtils.copyMatchingResourcesBetweenPurgeables(otherDynamicContent, priorResourceMap, hrefSourceFrontTrim,
                                        _dynamicContent, resources, hrefDestinationFrontTrim);
                            }
                        } catch (final Exception e) {
                            // catch and continue with the next version
                            DpsLog.e(DpsLogCategory.CONTENT_PROCESSING, e, "Failed to copy files from dynamicContent \"%s\"",
                                    otherDynamicContent.getId());
                        } finally {
                            _purgeManager.unregisterPurgeBlocker(otherDynamicContent, this, false, false);
                        }
                    }

                    // Update size if we copied resources over
                    if (wasFileCopied) {
                        // The size is recalculated once, after all versions are processed, and not
                        // at all when nothing was copied.
                        _purgeManager.updatePurgeableSize(_dynamicContent);
                    }
                } else {
                    DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Couldn't find any other versions of the dynamicContent to copy files from: %s",
                            _dynamicContent.getId());
                }
            }

            // For html index types, all resources become shared resources
            if (manifest.isHtmlIndexType()) {
                final Collection<Resource> resources = manifest.resources.values();
                // Every resource of the manifest goes into sharedResources, replacing whatever the
                // reader put there; the array is sized exactly to the resource count.
                manifest.sharedResources = resources.toArray(new Resource[resources.size()]);
            }
            // Storing the manifest also makes later runs of this operation take the early exit
            // above.
            _dynamicContent.setManifest(_key, this, manifest);

            DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Completed manifest parse for %s %s at path %s",
                    _dynamicContent.getClass().getSimpleName(), _dynamicContent.getId(), basePath);
            DpsLog.i(DpsLogCategory.PERFORMANCE, "Manifest Parse Done: %s", DpsLog.getName(_dynamicContent));
        }
    }

    @Override
    public String getThreadDescription() {
        // The content id names the thread running this operation.
        return _dynamicContent.getId();
    }
}
