/*
 * Operation bucket that downloads a collection in three pieces: its browse page, its dynamic
 * banners and its articles. getItems builds one item per piece and returns them in that order.
 * Each item decides whether work is needed and, when asked, creates the operation through the
 * injected factory and starts it before returning it. Only the article operation reports progress
 * back: its progress signal feeds _progressHandler, which pushes that progress into the bucket
 * through updateProgress. Success and failure hooks do nothing, and the collection id serves as
 * the thread description.
 */
package br.com.solvanex.android.operation.collection;

import br.com.solvanex.android.model.FilteredCollection;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.operation.FileListDownloadOperation;
import br.com.solvanex.android.operation.FileListDownloadProgress;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationBucket;
import br.com.solvanex.android.operation.OperationFactory;
import br.com.solvanex.android.operation.OperationProgress;
import br.com.solvanex.android.signal.Signal;

import javax.inject.Inject;

public class CollectionElementsDownloadOperationBucket extends OperationBucket {
	@Inject OperationFactory _operationFactory;

	private final CollectionElement _collectionElement;
	private final FilteredCollection _collection;

    /**
     * Created once per bucket and reused, so adding it to a signal always refers to this same
     * handler.
     */
    private final Signal.Handler<Operation> _progressHandler = new Signal.Handler<Operation>() {
        @Override
        public void onDispatch(Operation o) {
            // Casts the operation's progress to OperationProgress, so it must only be attached to
            // operations whose progress has that type; here only the articles operation uses it.
            updateProgress((OperationProgress)o.getProgress());
        }
    };

	public CollectionElementsDownloadOperationBucket(CollectionElement collectionElement, FilteredCollection collection) {
		_collectionElement = collectionElement;
		_collection = collection;
	}
	
	@Override
	protected OperationBucketItem[] getItems() {			
		OperationBucketItem downloadBrowsePage = new OperationBucketItem() {
			@Override
			public boolean needsToPerformOperation() {
				// Skipped once the browse page part is already recorded as downloaded, so repeated
				// runs do not fetch it again.
				return !_collection.isDownloaded(FilteredCollection.DownloadPart.BROWSE_PAGE);
			}

			@Override
			public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener) throws Exception {
                // The second argument is passed as null.
                Operation op = _operationFactory.createPinCollectionBrowsePageOperation(_collection, null);
				op.start();
				return op;
			}
		};
		
		OperationBucketItem downloadDynamicBanners = new OperationBucketItem() {
			@Override
			public boolean needsToPerformOperation() {
				// Always true, so banners are fetched on every run regardless of earlier
				// downloads.
				return true;
			}

			@Override
			public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener) throws Exception {
                Operation op = _operationFactory.createPinCollectionDynamicBannersOperationList(_collection);
				op.start();
				return op;
			}
		};

        OperationBucketItem downloadArticles = new OperationBucketItem() {
            @Override
            public boolean needsToPerformOperation() {
                // Always true, so the article pin operation is created on every run.
                return true;
            }

            @Override
            public Operation submitOperation(final FileListDownloadOperation.DownloadTaskProgressListener listener) throws Exception {
                Operation op = _operationFactory.createPinCollectionArticlesOperation(_collectionElement, _collection);
                // The handler is added before start so that progress dispatched as soon as the
                // operation begins still reaches the bucket.
                op.getProgressSignal().add(_progressHandler);
                op.start();
                return op;
            }
        };

		OperationBucketItem[] items = new OperationBucketItem[] {downloadBrowsePage, downloadDynamicBanners, downloadArticles};
		return items;
	}

	@Override
	protected FileListDownloadProgress getInitialDownloadProgress() {
		 // Null means the bucket begins with no preset download progress.
		 return null;
	}

	@Override
	protected void onOperationSuccess() { }

	@Override
	protected void onOperationFailure() { }

	@Override
	public String getThreadDescription() {
		// The thread is labeled with the filtered collection's id.
		return _collection.getId();
	}
}
