/*
 * Downloads a DynamicContent's manifest.json from a delivery URL built from its content href. It
 * relies on the download steps of AbstractDynamicContentDownloadOperation. doWork resolves the URL
 * into _manifestJsonUrl and then passes control to the superclass. The superclass then calls the
 * startDownloads hook, which queues the single manifest file. On failure it logs a warning and,
 * for articles and dynamic banners, sends a client error event specific to that type. Other
 * content types only get a local error log.
 */
package br.com.solvanex.android.operation.download;

import br.com.solvanex.android.chrome.ChromeCustomization;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.downloadmanager.DpsDownloadManager;
import br.com.solvanex.android.downloadmanager.DpsDownloadTask;
import br.com.solvanex.android.logging.LoggingService;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.DynamicBanner;
import br.com.solvanex.android.model.DynamicContent;
import br.com.solvanex.android.operation.OperationProgress;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.inject.Inject;

/**
 * Downloads manifest.json for a DynamicContent
 */
public class ManifestJsonDownloadOperation extends AbstractDynamicContentDownloadOperation {

    /**
     * This field is null until doWork fills it, and startDownloads reads it, so the URL must be
     * resolved before the superclass begins downloading.
     */
    private String _manifestJsonUrl = null;

    @Inject
    LoggingService _loggingService;

    @Inject
    ChromeCustomization _chromeCustomization;

    public ManifestJsonDownloadOperation(DynamicContent dynamicContent, Collection collection, DpsDownloadManager downloadManager, ThreadUtils threadUtils, SettingsService settingsService) throws IOException {
        super(dynamicContent, collection, null, downloadManager, threadUtils, null, settingsService, false);
    }

    @Override
    protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads) {
        return null;
    }

    @Override
    public void doWork() throws Throwable {
        // The interruption check runs before the URL is built, so a cancelled operation does no
        // work at all.
        checkForInterruption();

        _manifestJsonUrl = _settingsService.createDeliveryUrl(_dynamicContent.getContentHref());
        // A null delivery URL stops the operation with an exception before super.doWork runs, so
        // startDownloads never sees a null URL.
        if (_manifestJsonUrl == null) {
            throw new IllegalStateException("Missing manifest json url. Was a content refresh operation performed?");
        }
        super.doWork();
    }

    @Override
    protected void startDownloads() throws Exception {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning manifest json download for %s", _dynamicContentId);
        // Queues one download of the manifest URL with the content's temp root, its root and the
        // file name manifest.json. The remaining arguments are passed through unchanged to the
        // superclass helper.
        prepareAndStartDownload(_manifestJsonUrl,
                _dynamicContent.getTempRoot(),
                _dynamicContent.getRoot(),
                "manifest.json",
                null, true, _dynamicContent, _parentCollection, false);
    }

    @Override
    protected void onOperationSuccess() {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Successful manifest json download for %s", _dynamicContentId);
    }

    @Override
    protected void onOperationFailure() {
        String errorMessage = "Failed manifest json download for " + _dynamicContentId;
        DpsLog.w(DpsLogCategory.SHARED_RESOURCE, errorMessage);

        // The same error message is logged locally and sent to the logging service, with the
        // content id as the entity.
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
            // Content that is neither an Article nor a DynamicBanner sends no client event; only
            // its class name and name are logged.
            DpsLog.e(DpsLogCategory.SHARED_RESOURCE,
                    "Unexpected DynamicContent type: %s for: %s",
                    _dynamicContent.getClass().getSimpleName(),
                    DpsLog.getName(_dynamicContent));
        }
    }
}
