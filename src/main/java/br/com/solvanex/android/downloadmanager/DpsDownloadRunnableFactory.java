/*
 * Builds a DpsDownloadRunnable, passing every argument through unchanged.
 * DpsDownloadManager.createDownload calls it only when no runnable is yet mapped to the
 * destination path.
 */
package br.com.solvanex.android.downloadmanager;

import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.Entity;
import br.com.solvanex.android.utils.NameValuePair;

import java.io.File;
import java.net.URL;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DpsDownloadRunnableFactory {

	@Inject
	public DpsDownloadRunnableFactory() {
	}

	public DpsDownloadRunnable createRunnable(DpsDownloadManager downloadMgr,
			URL downloadFromURL, File downloadToTempFile, File downloadToFile,
			String fileMD5Hash, List<NameValuePair> postValues, Entity entity, Collection parentCollection, boolean isThumbnailDownload) {
		// Returns a new instance on every call; sharing per destination is handled by the
		// manager's map.
		return new DpsDownloadRunnable(downloadMgr, downloadFromURL,
				downloadToTempFile, downloadToFile, fileMD5Hash, postValues, entity, parentCollection, isThumbnailDownload);
	}
}
