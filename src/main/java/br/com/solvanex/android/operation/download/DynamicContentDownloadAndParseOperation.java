/*
 * Downloads every resource in a dynamic content's manifest and parses its article and overlays XML
 * on a background executor, then applies the parsed descriptor to the content. Unless the content
 * is a jupiter html article, startDownloads starts the overlays and article XML before the other
 * resources. startDownloads and onDownloadTaskSuccess both call
 * parseArticleAndOverlaysXmlIfNecessary, which schedules at most one parse and only once both XML
 * tasks are absent or succeeded. The parse runnable and doWork share state through three volatile
 * fields: a latch, a stored exception and the descriptor. doWork waits on the latch and then
 * either fails the operation or updates the content.
 */
package br.com.solvanex.android.operation.download;

import br.com.solvanex.android.articlemodel.Asset;
import br.com.solvanex.android.articlemodel.AudioOverlay;
import br.com.solvanex.android.articlemodel.ButtonOverlay;
import br.com.solvanex.android.articlemodel.HyperlinkOverlay;
import br.com.solvanex.android.articlemodel.ImageOverlay;
import br.com.solvanex.android.articlemodel.ImagePanOverlay;
import br.com.solvanex.android.articlemodel.ImageSequenceOverlay;
import br.com.solvanex.android.articlemodel.MultiStateOverlay;
import br.com.solvanex.android.articlemodel.Overlay;
import br.com.solvanex.android.articlemodel.ScrollableFrameOverlay;
import br.com.solvanex.android.articlemodel.VideoOverlay;
import br.com.solvanex.android.articlemodel.parser.ArticleReaderException;
import br.com.solvanex.android.articlemodel.parser.ArticleXmlReader;
import br.com.solvanex.android.articlemodel.parser.FolioXmlReader;
import br.com.solvanex.android.chrome.ChromeCustomization;
import br.com.solvanex.android.collectionview.controller.ArticleViewUtils;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.downloadmanager.DpsDownloadManager;
import br.com.solvanex.android.downloadmanager.DpsDownloadTask;
import br.com.solvanex.android.downloadmanager.DpsDownloadTaskStatus;
import br.com.solvanex.android.logging.LoggingService;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.DynamicBanner;
import br.com.solvanex.android.model.DynamicContent;
import br.com.solvanex.android.model.Tile;
import br.com.solvanex.android.model.vo.ArticleDescriptor;
import br.com.solvanex.android.model.vo.DynamicContentManifestDescriptor;
import br.com.solvanex.android.model.vo.Resource;
import br.com.solvanex.android.operation.FileListDownloadOperation;
import br.com.solvanex.android.operation.OperationState;
import br.com.solvanex.android.utils.FileUtils;
import br.com.solvanex.android.utils.FontUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;
import br.com.solvanex.android.utils.factories.StreamFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

public class DynamicContentDownloadAndParseOperation extends AbstractDynamicContentDownloadOperation {

    private final FileUtils _fileUtils;
    private final StreamFactory _streamFactory;
    private final ArticleXmlReader _articleXmlReader;
    private final FolioXmlReader _folioXmlReader;
    /**
     * Computed once in the constructor. When true, neither XML task is started early, so both task
     * fields stay null and do not hold back the parse gate.
     */
    private final boolean _isJupiterHtmlArticle;
    @Inject BackgroundExecutor _executor;
    @Inject LoggingService _loggingService;
    @Inject ChromeCustomization _chromeCustomization;
    @Inject FontUtils _fontUtils;

    /**
     * Working copy of the manifest resources, keyed like manifest.resources. The jupiter parse
     * strips out every source referenced by tiles or overlays, and what remains becomes
     * manifest.sharedResources.
     */
    private final HashMap<String, Resource> _resources = new HashMap<String, Resource>();
    /**
     * Null means this XML was not started as a prioritized download; the parse gate treats null
     * the same as a succeeded task.
     */
    private DpsDownloadTask _articleXmlDownloadTask = null;
    private DpsDownloadTask _overlaysXmlDownloadTask = null;


    /**
     * Non-null once a parse has been scheduled. It is created at most once inside the synchronized
     * block and counted down in the runnable's finally block, so a failing parse still releases
     * doWork.
     */
    private volatile CountDownLatch _articleAndOverlaysXmlParseLatch = null;
    /**
     * Written by the parse runnable before countDown and read by doWork after await, so the latch
     * orders the write before the read.
     */
    private volatile Exception _articleAndOverlaysXmlParseException = null;
    /**
     * Stays null when no parser ran, for example for an html index manifest. doWork then marks an
     * Article parsed without a descriptor.
     */
    private volatile ArticleDescriptor _parsedDescriptor = null;

    public DynamicContentDownloadAndParseOperation(DynamicContent dynamicContent, Collection parentCollection,
                                                   FileListDownloadOperation.DownloadTaskProgressListener listener, DpsDownloadManager downloadManager,
                                                   ThreadUtils threadUtils, SettingsService settingsService, FileUtils fileUtils, StreamFactory streamFactory,
                                                   ArticleXmlReader articleXmlReader, FolioXmlReader folioXmlReader, ArticleViewUtils articleViewUtils) throws IOException {
        super(dynamicContent, parentCollection, listener, downloadManager, threadUtils, null, settingsService, true);
        _fileUtils = fileUtils;
        _streamFactory = streamFactory;
        _articleXmlReader = articleXmlReader;
        _folioXmlReader = folioXmlReader;
        _isJupiterHtmlArticle = articleViewUtils.isJupiterHtmlArticle(_dynamicContent);
    }

    @Override
    protected void startDownloads() throws IOException {
        DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Initializing full download and parse for %s: %s", _dynamicContentClass, _dynamicContentId);

        // If the pre-downloaded assets are already present, only parse (if needed) and start no downloads
        if (_dynamicContent.isDownloaded(DynamicContent.DownloadPart.PRE_DOWNLOADED_ASSETS)) {
            // With both task fields still null, the gate passes at once, so a parse is scheduled
            // whenever the content is not yet parsed.
            parseArticleAndOverlaysXmlIfNecessary();
            return;
        }

        // Unless this is a jupiter html article, start the article and overlays xml downloads before the other resources
        final DynamicContentManifestDescriptor manifest = _dynamicContent.getManifest();
        java.util.Collection<Resource> resources = manifest.resources.values();
        if (resources != null) {
            // Built from the manifest's resource values, so poll() returns them in the Resource
            // natural ordering; the two XML resources are removed below so they are not started a
            // second time.
            final PriorityQueue<Resource> prioritizedResources = new PriorityQueue<>(resources);
            if (!_isJupiterHtmlArticle) {
                final Resource overlaysXmlResource = manifest.resources.get(manifest.overlaysHRef);
                if (overlaysXmlResource != null) {
                    prioritizedResources.remove(overlaysXmlResource);
                    // The overlays XML download is started before the article XML, and both before
                    // any queued resource.
                    _overlaysXmlDownloadTask = prepareAndStartDownload(overlaysXmlResource, true, false);
                }
                final Resource articleXmlResource = manifest.resources.get(manifest.indexHRef);
                if (articleXmlResource != null) {
                    prioritizedResources.remove(articleXmlResource);
                    _articleXmlDownloadTask = prepareAndStartDownload(articleXmlResource, true, false);
                }
            }

            // parseArticleAndOverlaysXmlIfNecessary may not run at this point because the overlays or article xml are not yet downloaded
            // onDownloadTaskSuccess will trigger the parse once both are downloaded if it isn't triggered now
            parseArticleAndOverlaysXmlIfNecessary();

            // Drains the queue in priority order, starting one download per remaining resource
            // after the XML downloads and the parse check.
            for (Resource resource = prioritizedResources.poll(); resource != null; resource = prioritizedResources.poll()) {
                prepareAndStartDownload(resource, true, false);
            }
        }
    }

    @Override
    public void doWork() throws Throwable {
        DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Beginning download and parse for %s: %s", _dynamicContentClass, _dynamicContentId);

        super.doWork();

        // Only ACTIVE and COMPLETED states wait for the parse; any other state after super.doWork
        // skips it entirely.
        switch (getState()) {
            case ACTIVE:
            case COMPLETED:
                // A null latch means no parse was ever scheduled, either because the content was
                // already parsed or because the gate never opened, so nothing is applied.
                if (_articleAndOverlaysXmlParseLatch != null) {
                    // Blocks this worker thread until the background parse runnable has finished,
                    // whether it succeeded or threw.
                    _articleAndOverlaysXmlParseLatch.await();

                    if (_articleAndOverlaysXmlParseException != null) {
                        // A parse failure overrides the download result and marks the whole
                        // operation FAILED with that exception.
                        setState(OperationState.FAILED, _articleAndOverlaysXmlParseException);
                        break;
                    }

                    // Rechecks isParsed so a descriptor is not applied over content that became
                    // parsed while this operation was waiting.
                    if (!_dynamicContent.isParsed()) {
                        if (_parsedDescriptor != null) {
                            _dynamicContent.updateWith(_key, this, _parsedDescriptor, false);
                        } else if (_dynamicContent instanceof Article) {
                            ((Article)_dynamicContent).setArticleAndOverlaysXmlParsed(_key, this, true);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public boolean cancel() {
        DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Cancelling download and parse Operation for %s: %s", _dynamicContentClass, _dynamicContentId);
        return super.cancel();
    }

    @Override
    public boolean pause() {
        DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Pausing download and parse Operation for %s: %s", _dynamicContentClass, _dynamicContentId);
        return super.pause();
    }

    @Override
    public boolean resume() {
        DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Resuming download and parse Operation for %s: %s", _dynamicContentClass, _dynamicContentId);
        return super.resume();
    }

    @Override
    protected void onOperationSuccess() throws Throwable {
        // Both parts are set and persisted together, and only when the check over both parts
        // fails. This avoids a redundant persist on content that is already marked.
        if (!_dynamicContent.isDownloaded(DynamicContent.DownloadPart.PRE_DOWNLOADED_ASSETS, DynamicContent.DownloadPart.ARTICLE_AND_OVERLAYS_XML)) {
            _dynamicContent.setDownloaded(_key, this, DynamicContent.DownloadPart.PRE_DOWNLOADED_ASSETS, DynamicContent.DownloadPart.ARTICLE_AND_OVERLAYS_XML);
            _dynamicContent.persist();
        }

        DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Successful download and parse for %s: %s", _dynamicContentClass, _dynamicContentId);
    }

    @Override
    protected void onOperationFailure() {
        String errorMessage = "Failed download and parse for " + _dynamicContentClass + ": " + _dynamicContentId;
        DpsLog.w(DpsLogCategory.CONTENT_DOWNLOAD, errorMessage);

        // Picks the remote error event by content type; any other type only produces a local error
        // log and sends no event.
        if (_dynamicContent instanceof Article) {
            _loggingService.createLogBuilder()
                    .setEntityId(_dynamicContentId)
                    .setClientEvent(LoggingService.ClientEvent.ArticleDownloadError)
                    .setMessage(errorMessage)
                    .send();
        } else if (_dynamicContent instanceof DynamicBanner) {
            _loggingService.createLogBuilder()
                    .setEntityId(_dynamicContentId)
                    .setClientEvent(LoggingService.ClientEvent.DynamicBannerDownloadError)
                    .setMessage(errorMessage)
                    .send();
        } else {
            DpsLog.e(DpsLogCategory.CONTENT_DOWNLOAD, "Unexpected DynamicContent type: %s for: %s", _dynamicContent.getClass().getSimpleName(), DpsLog.getName(_dynamicContent));
        }
    }

    @Override
    public String getThreadDescription() {
        return _dynamicContentId;
    }

    private void parseArticleAndOverlaysXmlIfNecessary() {
        // The cheap isParsed check runs outside the lock; the lock below ensures that two
        // concurrent callers cannot both create a latch and submit the runnable.
        if (!_dynamicContent.isParsed()) {
            synchronized (this) {
                // Example: the article XML has succeeded while the overlays XML is still running,
                // so nothing happens. The later overlays success reaches onDownloadTaskSuccess,
                // passes all three conditions and schedules the one parse.
                if (_articleAndOverlaysXmlParseLatch == null &&
                        (_articleXmlDownloadTask == null || _articleXmlDownloadTask.getStatus() == DpsDownloadTaskStatus.SUCCEEDED) &&
                        (_overlaysXmlDownloadTask == null || _overlaysXmlDownloadTask.getStatus() == DpsDownloadTaskStatus.SUCCEEDED)) {
                    _articleAndOverlaysXmlParseLatch = new CountDownLatch(1);
                    _executor.execute(_articleAndOverlaysXmlParseRunnable);
                }
            }
        }
    }

    /**
     * Runs parseArticleAndOverlaysXml on the executor and hands its outcome to doWork through the
     * volatile fields and the latch.
     */
    private final Runnable _articleAndOverlaysXmlParseRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                parseArticleAndOverlaysXml();
            } catch (Exception e) {
                // The exception is stored rather than rethrown so that doWork can report it after
                // await returns.
                _articleAndOverlaysXmlParseException = e;
            } finally {
                _articleAndOverlaysXmlParseLatch.countDown();
            }
        }
    };

    private void parseArticleAndOverlaysXml() throws Exception {
        final DynamicContentManifestDescriptor manifest = _dynamicContent.getManifest();
        if (!_dynamicContent.isParsed()) {
            // Chooses the parser. Legacy folio Articles read Folio.xml; otherwise a non-html-index
            // manifest uses the jupiter reader. An html index manifest runs no parser and leaves
            // _parsedDescriptor null.
            if ((_dynamicContent instanceof Article && ((Article)_dynamicContent).isLegacyFolioFormat())) {
                parseLegacyFolioFormat();
            } else if (manifest == null || !manifest.isHtmlIndexType()) {
                try {
                    parseJupiterArticleFormat();
                } catch (Exception e) {
                    // Sends a parse-error event matching the content type, then rethrows so the
                    // runnable still records the failure for doWork.
                    if (_dynamicContent instanceof Article) {
                        _loggingService.createLogBuilder()
                                .setEntityId(_dynamicContentId)
                                .setClientEvent(LoggingService.ClientEvent.ArticleParseError)
                                .setClientEventErrorType(LoggingService.ClientEventErrorType.xmlParse)
                                .setMessage("Error parsing Article or Overlay xml file")
                                .send();
                    } else if (_dynamicContent instanceof DynamicBanner) {
                        _loggingService.createLogBuilder()
                                .setEntityId(_dynamicContentId)
                                .setClientEvent(LoggingService.ClientEvent.DynamicBannerParseError)
                                .setClientEventErrorType(LoggingService.ClientEventErrorType.xmlParse)
                                .setMessage("Error parsing DynamicBanner or Overlay xml file")
                                .send();
                    } else {
                        DpsLog.e(DpsLogCategory.CONTENT_DOWNLOAD, "Unexpected DynamicContent type: %s for: %s", _dynamicContent.getClass().getSimpleName(), DpsLog.getName(_dynamicContent));
                    }

                    throw e;
                }
            }
        }
    }

    @Override
    protected void onDownloadTaskSuccess(DpsDownloadTask task) {
        // Uses reference comparison against the two stored XML tasks; successes of other resource
        // downloads never trigger a parse attempt.
        if (task == _articleXmlDownloadTask || task == _overlaysXmlDownloadTask) {
            parseArticleAndOverlaysXmlIfNecessary();
        }
    }

    private void parseJupiterArticleFormat() throws Exception {
        // Parse drives the article descriptor and overlay data defined in xml
        final File root = _dynamicContent.getRoot();
        DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Beginning jupiter format article parse for article %s at path %s", _dynamicContentId, root);

        final DynamicContentManifestDescriptor manifest = _dynamicContent.getManifest();

        // Article Xml InputStream
        File articleXmlFile = _fileUtils.createFile(root.getAbsolutePath() + File.separatorChar + manifest.indexHRef);
        InputStream isArticleXml = _streamFactory.createFileInputStream(articleXmlFile);

        // Overlay Xml InputStream
        File overlayXmlFile = manifest.overlaysHRef == null ? null : _fileUtils.createFile(root.getAbsolutePath() + File.separatorChar + manifest.overlaysHRef);
        InputStream isOverlayXml = null;
        if (overlayXmlFile != null) {
            isOverlayXml = _streamFactory.createFileInputStream(overlayXmlFile);
        }

        // Reading xml document(s)
        final ArticleDescriptor articleDescriptor = _articleXmlReader.readArticleXml(_dynamicContent instanceof Article ? (Article)_dynamicContent : null, isArticleXml, isOverlayXml, root, false);

        // Keep as shared resources only those manifest resources not referenced by tiles or overlays
        _resources.putAll(manifest.resources);
        removeManifestAssetsFromResourceSet(articleDescriptor);
        // Writes straight into the content's manifest object, replacing any earlier
        // sharedResources array.
        manifest.sharedResources = _resources.values().toArray(new Resource[_resources.size()]);

        articleDescriptor.isParsed = true;

        // Published only after the descriptor is complete and flagged, so doWork sees a finished
        // descriptor once the latch is released.
        _parsedDescriptor = articleDescriptor;

        DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Completed jupiter format article parse for article %s at path %s", _dynamicContentId, root);
    }

    private void parseLegacyFolioFormat() throws FileNotFoundException, ArticleReaderException {
        final File root = _dynamicContent.getRoot();
        DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Beginning legacy format article parse for article %s at path %s", _dynamicContentId, root);

        // Folio Xml InputStream
        String articleFilePath = root.getAbsolutePath() + File.separatorChar + "Folio.xml";

        File articleXmlFile = _fileUtils.createFile(articleFilePath);
        InputStream isArticleXml = _streamFactory.createFileInputStream(articleXmlFile);

        // Parse the folio format article descriptor
        ArticleDescriptor parsedArticleDesc = _folioXmlReader.readArticleFolioXml(isArticleXml, root, false);
        // The folio path does not compute sharedResources; it only flags and publishes the
        // descriptor.
        parsedArticleDesc.isParsed = true;

        _parsedDescriptor = parsedArticleDesc;

        DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Completed legacy format article parse for article %s at path %s", _dynamicContentId, root);
    }

    /**
     * For every tile, both the browse thumbnail and the content asset are removed; null tile or
     * overlay lists are skipped.
     */
    private void removeManifestAssetsFromResourceSet(ArticleDescriptor articleDescriptor) {
        if (articleDescriptor.tiles != null) {
            for (Tile tile : articleDescriptor.tiles) {
                removeAssetFromResourceSet(tile.browseThumbnail);
                removeAssetFromResourceSet(tile.content);
            }
        }

        if (articleDescriptor.overlays != null) {
            for (Overlay overlay : articleDescriptor.overlays) {
                removeOverlaySourcesFromResourceSet(overlay);
            }
        }
    }

    /**
     * Recurses into multi-state state children and scrollable frame children, so nested overlays
     * also release their sources. Overlay types not matched here leave their sources in the shared
     * set.
     */
    private void removeOverlaySourcesFromResourceSet(Overlay overlay) {
        if (overlay instanceof ImageOverlay) {
            removeAssetFromResourceSet(((ImageOverlay) overlay).thumbnail);
            removeAssetFromResourceSet(((ImageOverlay) overlay).asset);
        } else if (overlay instanceof HyperlinkOverlay) {
            removeSourceFromResourceSet(((HyperlinkOverlay) overlay).downStateAssetSource);
            removeSourceFromResourceSet(((HyperlinkOverlay) overlay).upStateAssetSource);
        } else if (overlay instanceof MultiStateOverlay) {
            for (MultiStateOverlay.State state : ((MultiStateOverlay)overlay).states.values()) {
                for (Overlay msoChild : state.children) {
                    removeOverlaySourcesFromResourceSet(msoChild);
                }
            }
        } else if (overlay instanceof ButtonOverlay) {
            removeAssetFromResourceSet(((ButtonOverlay) overlay).downAsset);
            removeAssetFromResourceSet(((ButtonOverlay) overlay).normalAsset);
            removeAssetFromResourceSet(((ButtonOverlay) overlay).selectedAsset);
        } else if (overlay instanceof ScrollableFrameOverlay) {
            for (Overlay scrollChild : ((ScrollableFrameOverlay)overlay).children) {
                removeOverlaySourcesFromResourceSet(scrollChild);
            }
        } else if (overlay instanceof VideoOverlay) {
            removeSourceFromResourceSet(((VideoOverlay) overlay).source);
        } else if (overlay instanceof ImageSequenceOverlay) {
            removeAssetListFromResourceSet(((ImageSequenceOverlay)overlay).assets);
        } else if (overlay instanceof ImagePanOverlay) {
            removeAssetFromResourceSet(((ImagePanOverlay)overlay).asset);
        } else if (overlay instanceof AudioOverlay) {
            AudioOverlay audioOverlay = (AudioOverlay)overlay;
            removeSourceFromResourceSet(audioOverlay.source);
            removeAssetListFromResourceSet(audioOverlay.pauseAssets);
            removeAssetListFromResourceSet(audioOverlay.playAssets);
        }
    }

    /**
     * A null list is ignored; each asset's source is removed by its string key.
     */
    private void removeAssetListFromResourceSet(List<Asset> assetList) {
        if (assetList != null) {
            for (Asset asset : assetList) {
                removeSourceFromResourceSet(asset.source);
            }
        }
    }

    private void removeAssetFromResourceSet(Asset asset) {
        if (asset != null) {
            removeSourceFromResourceSet(asset.source);
        }
    }
    /**
     * Removing a key that is absent, or one already removed by another overlay, leaves the map
     * unchanged, so duplicate references are harmless.
     */
    private void removeSourceFromResourceSet(String sourceString) {
        if (sourceString != null) {
            _resources.remove(sourceString);
        }
    }
}
