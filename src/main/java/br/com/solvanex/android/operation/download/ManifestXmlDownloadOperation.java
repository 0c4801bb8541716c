/*
 * Downloads a dynamic content's manifest.xml through the download steps of
 * AbstractDynamicContentDownloadOperation and records the outcome on the content. doWork resolves
 * the delivery URL and persists a download-initiated mark before handing off to the base class.
 * startDownloads requests the single file using the content's temporary root and root. The success
 * and failure hooks persist the result and report errors according to content type. Both progress
 * hooks are overridden to do nothing.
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
import java.sql.SQLException;
import java.util.HashMap;

import javax.inject.Inject;

/**
 * This class downloads the manifest xml associated with a dynamic content
 */
public class ManifestXmlDownloadOperation extends AbstractDynamicContentDownloadOperation {

	/**
	 * Set by doWork just before super.doWork(). startDownloads reads it, so it is still null if
	 * startDownloads runs before doWork has set it.
	 */
	private String _manifestXmlUrl = null;

	@Inject ChromeCustomization _chromeCustomization;
	@Inject LoggingService _loggingService;

	public ManifestXmlDownloadOperation(DynamicContent dynamicContent, Collection parentCollection, DpsDownloadManager downloadManager, ThreadUtils threadUtils, SettingsService settingsService)
			throws IOException {
		super(dynamicContent, parentCollection, null, downloadManager, threadUtils, null, settingsService, true);
	}

	/**
	 * Both progress hooks are empty, so no progress object is built or published for this
	 * download.
	 */
	@Override
	protected void updateProgress(OperationProgress operationProgress) { /* nothing */ }

	@Override
	protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> downloadFiles) {
		return null;
	}

	@Override
	public void doWork() throws Throwable {
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Manifest Download: %s", DpsLog.getName(_dynamicContent));
		// Runs before the URL lookup and before any persisted state change.
		checkForInterruption();

		_manifestXmlUrl = _settingsService.createDeliveryUrl(_dynamicContent.getManifestHref());
		// A null URL fails the operation before the content is marked as initiated, so nothing is
		// persisted on this path.
		if (_manifestXmlUrl == null) {
			throw new IllegalStateException("Missing manifest xml url. Was an article refresh operation performed?");
		}

		// The initiated mark is persisted before the base class work starts.
		_dynamicContent.setDownloaded(_key, this, DynamicContent.DownloadPart.DOWNLOAD_INITIATED);
		_dynamicContent.persist();
		super.doWork();
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Manifest Download Done: %s", DpsLog.getName(_dynamicContent));
	}

	@Override
	protected void startDownloads() throws Exception {
		DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Beginning manifest xml download for %s. name: %s, id: %s, local storage: %s",
				_dynamicContent.getClass().getSimpleName(),
				DpsLog.getName(_dynamicContent),
				_dynamicContentId,
				_dynamicContent.getLocalStorageId());
		// Passes the content's temporary root and its root, with manifest.xml as the file name.
		prepareAndStartDownload(
				_manifestXmlUrl,
				_dynamicContent.getTempRoot(),
				_dynamicContent.getRoot(),
				"manifest.xml",
				null,
				true,
				_dynamicContent,
				_parentCollection,
				false);
	}

	@Override
	protected void onOperationSuccess() {
		// Update content with downloaded info
		_dynamicContent.setDownloaded(_key, this, DynamicContent.DownloadPart.MANIFEST_XML);

		// A persist failure is logged and reported but not rethrown. The hook therefore completes
		// and logs success even when the change was not saved.
		try {
			_dynamicContent.persist();
		} catch (SQLException e) {
			String msg = "Failed to persist " + _dynamicContent.getClass().getSimpleName() + " changes";
			DpsLog.e(DpsLogCategory.CONTENT_DOWNLOAD, e, msg);

			// Articles and banners each report their own manifest-error client event. Any other
			// type is only logged locally.
			if (_dynamicContent instanceof Article) {
				_loggingService
						.createLogBuilder()
						.setEntityId(_dynamicContentId)
						.setClientEvent(LoggingService.ClientEvent.ArticleManifestError)
						.setMessage(msg)
						.send();

			} else if (_dynamicContent instanceof DynamicBanner) {
				_loggingService
						.createLogBuilder()
						.setEntityId(_dynamicContentId)
						.setClientEvent(LoggingService.ClientEvent.DynamicBannerManifestError)
						.setMessage(msg)
						.send();

			} else {
				DpsLog.e(DpsLogCategory.CONTENT_DOWNLOAD, "Unexpected DynamicContent type: %s for: %s",
						_dynamicContent.getClass().getSimpleName(), DpsLog.getName(_dynamicContent));
			}
		}

		DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Successful manifest xml download for %s: %s", _dynamicContent.getClass().getSimpleName(), DpsLog.getName(_dynamicContent));
	}

	@Override
	protected void onOperationFailure() {
		// The same message goes to the local warning and to the remote event.
		String msg = "Failed manifest xml download for " + _dynamicContent.getClass().getSimpleName() + ": " + _dynamicContentId;
		DpsLog.w(DpsLogCategory.CONTENT_DOWNLOAD, msg);

		// Follows the success hook's split by type, but sends the download-error events instead of
		// the manifest-error ones.
		if (_dynamicContent instanceof Article) {
			_loggingService
					.createLogBuilder()
					.setEntityId(_dynamicContentId)
					.setClientEvent(LoggingService.ClientEvent.ArticleDownloadError)
					.setMessage(msg)
					.send();

		} else if (_dynamicContent instanceof DynamicBanner) {
			_loggingService
					.createLogBuilder()
					.setEntityId(_dynamicContentId)
					.setClientEvent(LoggingService.ClientEvent.DynamicBannerDownloadError)
					.setMessage(msg)
					.send();

		} else {
			DpsLog.e(DpsLogCategory.CONTENT_DOWNLOAD, "Unexpected DynamicContent type: %s for: %s",
					_dynamicContent.getClass().getSimpleName(), DpsLog.getName(_dynamicContent));
		}
	}

}
