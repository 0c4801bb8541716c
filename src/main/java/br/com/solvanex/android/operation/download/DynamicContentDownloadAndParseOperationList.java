/*
 * Builds three operation items for one dynamic content: download its manifest XML, parse that
 * manifest, then download and parse the content itself. Each item decides from the content's
 * current state whether its work is needed, and if so asks the OperationFactory for the operation
 * and starts it. Pause, cancel and resume only log the content's class name and id before passing
 * on to OperationList.
 */
package br.com.solvanex.android.operation.download;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.DynamicContent;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.operation.FileListDownloadOperation;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationFactory;
import br.com.solvanex.android.operation.OperationList;
import br.com.solvanex.android.operation.OperationProgress;

import java.io.IOException;

public class DynamicContentDownloadAndParseOperationList extends OperationList {
    private final CollectionElement _collectionElement;
    private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener;
    private final DynamicContent _dynamicContent;
    private final String _dynamicCardClass;
    private final String _dynamicContentId;
    private final boolean _isPrefetch;
    private final OperationFactory _operationFactory;

    public DynamicContentDownloadAndParseOperationList(DynamicContent dynamicContent, CollectionElement collectionElement,
                                                       FileListDownloadOperation.DownloadTaskProgressListener progressListener, boolean isPrefetch, OperationFactory operationFactory) {
        _collectionElement = collectionElement;
        _dynamicContent = dynamicContent;
        // The class name and id are read once here, so every log line uses the values taken at
        // construction.
        _dynamicCardClass = dynamicContent.getClass().getSimpleName();
        _dynamicContentId = dynamicContent.getId();
        _progressListener = progressListener;
        _isPrefetch = isPrefetch;
        _operationFactory = operationFactory;
    }

	@Override
	protected OperationList.OperationListItem[] getItems() {
		OperationListItem manifestDownload = new OperationListItem() {
			@Override
			public boolean needsToPerformOperation() {
                // Needed as long as the MANIFEST_XML part is not marked as downloaded.
                return !_dynamicContent.isDownloaded(DynamicContent.DownloadPart.MANIFEST_XML);
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws IOException, DoubleStartException {
				// Needs a non-null collection element, since its collection is passed to the
				// download.
				Operation operation = _operationFactory.createManifestXmlDownload(_dynamicContent, _collectionElement.getCollection());
				operation.start();
				return operation;
			}
		};
		
		OperationListItem manifestParse = new OperationListItem() {
			@Override
			public boolean needsToPerformOperation() {
                // For example, an Article in legacy folio format with no manifest returns false,
                // so no parse is attempted. Any other content is parsed only when getManifest() is
                // null.
                return (_dynamicContent.getManifest() == null) && !(_dynamicContent instanceof Article &&
                        ((Article)_dynamicContent).isLegacyFolioFormat());
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws DoubleStartException {
				Operation operation = _operationFactory.createManifestXmlParse(_dynamicContent);
				operation.start();
				return operation;
			}
		};
		
		OperationListItem articleDownloadAndParse = new OperationListItem() {
			@Override
			public boolean needsToPerformOperation() {
                // A prefetch never runs this item. Otherwise it runs when the pre-downloaded
                // assets are missing or the content is not yet parsed.
                return !_isPrefetch && (!_dynamicContent.isDownloaded(DynamicContent.DownloadPart.PRE_DOWNLOADED_ASSETS) ||
                        !_dynamicContent.isParsed());
            }

			@Override
			public Operation<OperationProgress> submitOperation() throws IOException, DoubleStartException {
				// Only this item receives the progress listener; the manifest download and parse
				// report no progress through it.
				Operation operation = _operationFactory.createDynamicContentDownloadAndParse(_dynamicContent, _collectionElement.getCollection(), _progressListener);
				operation.start();
				return operation;
			}
		};

        // Listed as download, then parse, then the content download.
        return new OperationListItem[] { manifestDownload, manifestParse, articleDownloadAndParse };
	}

    @Override
    public boolean cancel() {
        DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD, "Cancelling download and parse OperationList for %s: %s", _dynamicCardClass, _dynamicContentId);
        return super.cancel();
    }

    @Override
    public boolean pause() {
        DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD, "Pausing download and parse OperationList for %s: %s", _dynamicCardClass, _dynamicContentId);
        return super.pause();
    }

    @Override
    public boolean resume() {
        DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD, "Resuming download and parse OperationList for %s: %s", _dynamicCardClass, _dynamicContentId);
        return super.resume();
    }

    @Override
    public String getThreadDescription() {
        return _dynamicContent.getId();
    }
}
