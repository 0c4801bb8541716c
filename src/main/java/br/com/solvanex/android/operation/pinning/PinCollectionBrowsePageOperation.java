/*
 * Pins a collection's browse page so it can be shown offline. doWork blocks purging of the
 * collection, marks its download as initiated and persists that. It then collects one
 * DownloadRequest for the layout background image and one for each element thumbnail, unless the
 * image is already in the Glide disk cache, in which case getImageFromGlide copies it into the
 * collection root instead. _downloadRequests is complete before doWork hands off to the base
 * FileListDownloadOperation, and startDownloads reads it to start each file. onOperationSuccess
 * records the BROWSE_PAGE part as downloaded.
 */
package br.com.solvanex.android.operation.pinning;

import android.util.SparseArray;

import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.downloadmanager.DpsDownloadManager;
import br.com.solvanex.android.downloadmanager.DpsDownloadTask;
import br.com.solvanex.android.glide.DpsDiskLruCacheWrapper;
import br.com.solvanex.android.glide.DpsGlideUrl;
import br.com.solvanex.android.glide.DpsOriginalKey;
import br.com.solvanex.android.glide.DpsSafeKeyGenerator;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.CardMatrix;
import br.com.solvanex.android.model.CardTemplate;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.model.DistilledCardTemplate;
import br.com.solvanex.android.model.Entity;
import br.com.solvanex.android.model.FilteredCollection;
import br.com.solvanex.android.model.Layout;
import br.com.solvanex.android.model.Purgeable;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.model.joins.LayoutCardTemplate;
import br.com.solvanex.android.operation.FileListDownloadOperation;
import br.com.solvanex.android.operation.OperationProgress;
import br.com.solvanex.android.operation.purge.PurgeManager;
import br.com.solvanex.android.signal.collection.ISignalingPagedChunk;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import com.bumptech.glide.signature.EmptySignature;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class PinCollectionBrowsePageOperation extends FileListDownloadOperation
{
    /**
     * Describes one file to fetch; every request built in doWork uses the collection's temp root
     * and root, so only url, entity and fileName differ between requests.
     */
    private class DownloadRequest
    {
        public String url;
        public Entity entity;
        public File tempRoot;
        public File destRoot;
        public String fileName;
    }

    /**
     * Filled by doWork with one entry per image not found in the Glide cache, then read in order
     * by startDownloads.
     */
    private final ArrayList<DownloadRequest> _downloadRequests = new ArrayList<DownloadRequest>();

    private final FilteredCollection _collection;
    private final String _collectionId;
    @Inject PurgeManager _purgeManager;
    @Inject DpsSafeKeyGenerator _safeKeyGenerator;

    private final DeviceUtils _deviceUtils;

    public PinCollectionBrowsePageOperation(FilteredCollection collection, DownloadTaskProgressListener downloadListener, DpsDownloadManager downloadManager, BackgroundExecutor executor, ThreadUtils threadUtils, SettingsService settingsService, DeviceUtils deviceUtils) throws IOException
    {
        // The collection's temp root and root become the base operation's directories, the same
        // pair stored in every DownloadRequest.
        super(true, collection.getTempRoot(), collection.getRoot(), downloadListener, downloadManager, threadUtils, executor, settingsService);

        _collection = collection;
        _collectionId = collection.getId();
        _deviceUtils = deviceUtils;
    }

    @Override
    protected Purgeable getPurgeable()
    {
        return _collection;
    }

    @Override
    protected void startDownloads() throws Exception
    {
        DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Initializing download for browse page: %s", _collectionId);

        for(DownloadRequest req : _downloadRequests)
        {
            DpsLog.v(DpsLogCategory.PINNING,"PinCollectionBrowsePageOperation: initiate download %s", req.url);
            // Every request is started with the same fixed flags and the collection as owner; only
            // url, directories, file name and entity vary.
            prepareAndStartDownload(req.url, req.tempRoot, req.destRoot, req.fileName, null, true, req.entity, _collection, true);
        }
    }

    @Override
    protected boolean shouldDownload(String fileName)
    {
        // Every file is accepted, because doWork already left out images that were found in the
        // Glide cache.
        return true;
    }

    @Override
    public void doWork() throws Throwable
    {
        DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Beginning download for browse page: %s", _collectionId);
        // Add a blocker so that the collection isn't purged before the browse page is pinned
        _purgeManager.registerPurgeBlocker(_collection, _collection, true);

        // Set the browse page download state
        _collection.setDownloaded(_key, FilteredCollection.DownloadPart.DOWNLOAD_INITIATED);

        // Make sure that the enum value gets persisted before we start
        _collection.persist();

        // Initiate downloads for the Collection background image
        Layout layout = _collection.getLayout();
        // The background image is requested only when the layout uses one and the collection has a
        // background href; otherwise no request is made for it.
        if(layout.useBackgroundImage() && _collection.getBackgroundHref() != null)
        {
            String downloadUrl = _settingsService.createDeliveryUrl(_collection.getId(), _collection.getBackgroundHref());
            DpsGlideUrl urlModel = new DpsGlideUrl(_collection, null, downloadUrl, null);
            // The Glide cache key is the URL model's cache key with an EmptySignature, and the
            // destination file name is the safe key of that same key, so lookup and copy use one
            // identity for the image.
            DpsOriginalKey key = new DpsOriginalKey(urlModel.getCacheKey(), EmptySignature.obtain());
            String destFileName = _safeKeyGenerator.getSafeKey(key);

            boolean hasImage = getImageFromGlide(key, destFileName);
            // A cached copy already placed in the root needs no download, so a request is queued
            // only when the copy did not happen.
            if (!hasImage) {
                DownloadRequest request = new DownloadRequest();
                request.entity = _collection;
                request.url = downloadUrl;
                request.tempRoot = _collection.getTempRoot();
                request.destRoot = _collection.getRoot();
                request.fileName = destFileName;
                _downloadRequests.add(request);
            }
        }

        // Maps each layout card template index to its distilled template for the current matrix
        // and usable screen size, or to null when it has none. SparseArray.get also returns null
        // for an index with no entry, so both cases take the default href below.
        SparseArray<DistilledCardTemplate> distilledTemplates = new SparseArray<DistilledCardTemplate>();
        CardMatrix matrix = _collection.getMatrix();
        for(LayoutCardTemplate layoutTemplate : _collection.getLayout().getCardTemplates())
        {
            CardTemplate defaultTemplate = layoutTemplate.getCardTemplate();
            if(defaultTemplate.hasDistilled(matrix, _deviceUtils.getUsableScreenDimensions()))
            {
                distilledTemplates.put(defaultTemplate.getIndex(), defaultTemplate.getDistilled(matrix, _deviceUtils.getUsableScreenDimensions()));
            }
            else
            {
                distilledTemplates.put(defaultTemplate.getIndex(), null);
            }
        }

        List<ISignalingPagedChunk> chunks = _collection.getChunks().getChunks();

        // Download relevant thumbnails...
        for(ISignalingPagedChunk chunk : chunks)
        {
            // To avoid concurrent modification problems in iterators, clone all of the data off of the chunk
            List<CollectionElement> elements = chunk.getElementsClone();
            for(CollectionElement collectionElement : elements)
            {
                // Checked before each element, so an interruption is noticed between elements
                // instead of after the whole scan.
                checkForInterruption();

                ContentElement element = collectionElement.getContentElement();
                // Articles marked hideFromBrowsePage get no thumbnail; every other element,
                // Article or not, is processed.
                if(element instanceof Article && ((Article) element).hideFromBrowsePage())
                    continue;

                DistilledCardTemplate distilledTemplate = distilledTemplates.get(collectionElement.getCardTemplate().getIndex());

                String downloadUrl;
                if(distilledTemplate != null)
                {
                    // With a distilled template, the href is chosen for the template image's width
                    // and height together with the device's image size percent; for example a 300
                    // by 200 template asks for the href for that size.
                    downloadUrl = _settingsService.createDeliveryUrl(element.getId(), element.getDynamicThumbnailHref().getHrefForSize(distilledTemplate.image.width, distilledTemplate.image.height, _deviceUtils.getImageSizePercent()));
                }
                else
                {
                    downloadUrl = _settingsService.createDeliveryUrl(element.getId(), element.getDynamicThumbnailHref().getDefaultHref());
                }
                DpsGlideUrl urlModel = new DpsGlideUrl(element, _collection, downloadUrl, null);
                DpsOriginalKey key = new DpsOriginalKey(urlModel.getCacheKey(), EmptySignature.obtain());
                String destFileName = _safeKeyGenerator.getSafeKey(key);

                boolean hasImage = getImageFromGlide(key, destFileName);
                if (!hasImage) {
                    DownloadRequest request = new DownloadRequest();
                    request.entity = element;
                    request.url = downloadUrl;
                    request.tempRoot = _collection.getTempRoot();
                    request.destRoot = _collection.getRoot();
                    request.fileName = destFileName;
                    _downloadRequests.add(request);
                }
            }
        }

        // The base download work runs only after all requests have been collected.
        super.doWork();
    }

    @Override
    public boolean cancel()
    {
        DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Cancelling download for browse page: %s", _collectionId);
        return super.cancel();
    }

    @Override
    public boolean pause()
    {
        DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Pausing download for browse page: %s", _collectionId);
        return super.pause();
    }

    @Override
    public boolean resume()
    {
        DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Resuming download for browse page: %s", _collectionId);
        return super.resume();
    }

    @Override
    protected void onOperationSuccess()
    {
        DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Successful download for browse page: %s", _collectionId);
        // A SQLException from persist is logged and not rethrown, so the BROWSE_PAGE flag stays
        // set in memory even if it was not saved.
        _collection.setDownloaded(_key, FilteredCollection.DownloadPart.BROWSE_PAGE);
        try
        {
            _collection.persist();
        }
        catch(SQLException e)
        {
            DpsLog.e(DpsLogCategory.PINNING, e, "Failed to persist Collection changes");
        }
    }

    @Override
    protected void onOperationFailure()
    {
        DpsLog.w(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Failed download for browse page: %s", _collectionId);
    }

    @Override
    protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads)
    {
        return null;
    }

    @Override
    public String getThreadDescription()
    {
        return _collectionId;
    }

    /**
     * Static, so one lock object is shared by all instances; it serialises directory creation
     * across concurrent pin operations.
     */
    private static final Object DIRECTORY_LOCK_FINAL = new Object();

    // Copies the image from the Glide disk cache into the collection root, if it is cached there
    private boolean getImageFromGlide(DpsOriginalKey key, String destFileName) {
        boolean hasImage = false;
        try {
            File srcFile;
            // With no disk cache wrapper available, srcFile stays null and the method reports
            // false.
            if(DpsDiskLruCacheWrapper.get() != null) {
                srcFile = DpsDiskLruCacheWrapper.get().get(key);
            } else {
                srcFile = null;
            }
            if (srcFile != null){
                File destFile = new File(_collection.getRoot(), destFileName);

                synchronized (DIRECTORY_LOCK_FINAL) {
                    // The destination's parent directories are created under the shared lock
                    // before the copy writes into them.
                    destFile.getParentFile().mkdirs();
                }

                // Guava's Files.copy writes the cached bytes to destFile, replacing any existing
                // file there.
                Files.copy(srcFile, destFile);
                hasImage = true;
                DpsLog.v(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "PinCollectionBrowsePageOperation: retrieved from Glide %s", key);
            }
        }
        catch(Exception e){
        }
        // Any exception while looking up or copying leaves hasImage false, so the caller queues a
        // network download instead.
        return hasImage;
    }
}
