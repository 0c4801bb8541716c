/*
 * Downloads the files of one piece of dynamic content, checking each file against the content's
 * manifest. The constructor captures the content, its parent collection, the manifest's resource
 * map and a delivery URL built from the manifest href. The two prepareAndStartDownload overloads
 * pass a resource, or a relative path, to the inherited download call along with that URL, the
 * content and the collection. shouldDownload limits files to those listed in the manifest, and
 * getOperationProgress sizes the maximum progress from the manifest lengths of the pending tasks.
 */
package br.com.solvanex.android.operation.download;

import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.downloadmanager.DpsDownloadManager;
import br.com.solvanex.android.downloadmanager.DpsDownloadTask;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.DynamicContent;
import br.com.solvanex.android.model.Purgeable;
import br.com.solvanex.android.model.vo.DynamicContentManifestDescriptor;
import br.com.solvanex.android.model.vo.Resource;
import br.com.solvanex.android.operation.FileListDownloadOperation;
import br.com.solvanex.android.operation.FileListDownloadProgress;
import br.com.solvanex.android.operation.OperationProgress;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractDynamicContentDownloadOperation extends FileListDownloadOperation {

   protected final DynamicContent _dynamicContent;
   protected final String _dynamicContentId;
   protected final String _dynamicContentClass;
   protected final Collection _parentCollection;
   protected final Map<String, Resource> _validResources;
   private final String _manifestDownloadUrl;
   private final boolean _isLegacyArticle;

   public AbstractDynamicContentDownloadOperation(DynamicContent dynamicContent, Collection parentCollection, DownloadTaskProgressListener progressListener,
         DpsDownloadManager downloadManager, ThreadUtils threadUtils, BackgroundExecutor operationExecutor, SettingsService settingsService, boolean showInUpdatesBadge) throws IOException {
      super(showInUpdatesBadge, dynamicContent.getTempRoot(), dynamicContent.getRoot(), progressListener, downloadManager, threadUtils, operationExecutor, settingsService);
      // Set our object references
      _dynamicContent = dynamicContent;
      _dynamicContentId = _dynamicContent.getId();
      _dynamicContentClass = _dynamicContent.getClass().getSimpleName();
      _parentCollection = parentCollection;

      DynamicContentManifestDescriptor manifest = _dynamicContent.getManifest();
      // With no manifest the map stays null, which shouldDownload treats as allowing every href
      // and getOperationProgress treats as adding nothing to the maximum.
      _validResources = manifest == null ? null : manifest.resources;

      // Relative source paths passed to prepareAndStartDownload are resolved against this delivery
      // URL built from the manifest href.
      _manifestDownloadUrl = _settingsService.createDeliveryUrl(_dynamicContent.getManifestHref());

      // Computed once here; only Articles in the legacy folio format set it, and
      // getOperationProgress then returns no progress object for them.
      _isLegacyArticle = dynamicContent instanceof Article && ((Article) _dynamicContent).isLegacyFolioFormat();
   }

   @Override
   protected Purgeable getPurgeable() {
      return _dynamicContent;
   }

   @Override
   protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads) {
      final FileListDownloadProgress operationProgress;
      // Legacy-format articles get a null progress instead of one sized by resource lengths.
      if (_isLegacyArticle) {
         operationProgress = null;
      } else {
         // Example: pending tasks whose sources map to manifest lengths 100 and 50, plus one
         // source missing from the manifest, give a maximum of 150 and one warning. Tasks with no
         // mapped source, or a null manifest map, add nothing and log nothing.
         int maxProgress = 0;
         for (DpsDownloadTask task : pendingDownloads.values()) {
            String source = _taskToSourceMap.get(task);
            if (source != null && _validResources != null) {
               Resource resourcePair = _validResources.get(source);
               if (resourcePair != null) {
                  maxProgress += resourcePair.length;
                  continue;
               }
               DpsLog.w(DpsLogCategory.CONTENT_DOWNLOAD, "Failed to find a matching resource in the manifest resource list. " +
                     "This resource will not contribute to maximum download progress. %s", source);
            }
         }
         operationProgress = new FileListDownloadProgress(maxProgress);
      }
      return operationProgress;
   }

   /**
    * Prepares and starts a download task for the given resource.
    *
    * @param checksumPair the resource containing the href and md5 of the file to be downloaded
    * @return a reference to the download task for scheduling purposes, null if the resource is null
    */
   protected final DpsDownloadTask prepareAndStartDownload(Resource checksumPair, boolean start, boolean isHomeThumbnail) throws IOException {
      DpsDownloadTask downloadTask = null;
      // A null resource yields null and no task is created.
      if (checksumPair != null) {
         downloadTask = prepareAndStartDownload(checksumPair.href, checksumPair.md5, start, isHomeThumbnail);
      }
      return downloadTask;
   }

   /**
    * Prepares and starts a download task for the given file, relative to the manifest download url.
    *
    * @param sourceFile the location of the file to be downloaded
    * @param checksum   the checksum
    * @return a reference to the download task for scheduling purposes, null if the source file is null
    */
   protected final DpsDownloadTask prepareAndStartDownload(String sourceFile, String checksum, boolean start, boolean isHomeThumbnail) throws IOException {
      DpsDownloadTask downloadTask = null;
      if (sourceFile != null) {
         // Delegates to the inherited overload with the manifest URL as base, plus this content
         // and its parent collection.
         downloadTask = prepareAndStartDownload(_manifestDownloadUrl, sourceFile, checksum, start, _dynamicContent, _parentCollection, isHomeThumbnail);
      }
      return downloadTask;
   }

   /*
    * Filtering
    */

   @Override
   protected boolean shouldDownload(String href) {
      // A null map means there is no manifest, so every href passes; otherwise only hrefs that are
      // keys in the manifest's resource map are downloaded, the same keys getOperationProgress
      // looks up.
      return _validResources == null || _validResources.containsKey(href);
   }

   /*
    * Debugging
    */

   @Override
   public String getThreadDescription() {
      return _dynamicContent.getId();
   }
}
