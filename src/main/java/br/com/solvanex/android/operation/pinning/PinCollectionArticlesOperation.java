package br.com.solvanex.android.operation.pinning;

import br.com.solvanex.android.collectionview.controller.CollectionScrollPositionManager;
import br.com.solvanex.android.collectionview.pinning.PinUtils;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.model.FilteredCollection;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationProgress;
import br.com.solvanex.android.operation.OperationState;
import br.com.solvanex.android.operation.download.CollectionDownloadManager;
import br.com.solvanex.android.operation.exceptions.DistributionException;
import br.com.solvanex.android.operation.purge.PurgeManager;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.signal.collection.ISignalingPagedChunk;
import br.com.solvanex.android.utils.ExceptionUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Requests a download for every Article in the collection, then blocks in doWork until each
 * requested download operation is done.
 */
public class PinCollectionArticlesOperation extends Operation<OperationProgress>
{
    private final String _collectionId;

    private final FilteredCollection _collection;

    @Inject PurgeManager _purgeManager;
    @Inject ExceptionUtils _exceptionUtils;
    @Inject PinUtils _pinUtils;

    private final CollectionDownloadManager _downloadManager;

    /**
     * The removed handler deletes entries while doWork iterates keySet(), and may run on other
     * threads. A ConcurrentHashMap iterator tolerates this without
     * ConcurrentModificationException.
     */
    private final Map<Operation, Article> _pendingDownloadOperations = new ConcurrentHashMap<Operation, Article>();

    /**
     * Volatile because doWork creates the latch and the removed handler reads it, possibly on
     * another thread. Listeners are attached only after it is set.
     */
    private volatile CountDownLatch _latch = null;

    private PinOperationProgress _pinProgress = null;

    /**
     * Makes sure purgeAndDestroy runs at most once, however many downloads fail recoverably.
     */
    private AtomicBoolean _aborted = new AtomicBoolean(false);

    public PinCollectionArticlesOperation(CollectionElement requestingElement, FilteredCollection collection, SignalFactory signalFactory)
    {
        super(false);
        this._isCancelable = true;
        this._isPausable = true;

        _collection = collection;
        _collectionId = _collection.getId();

        CollectionScrollPositionManager positionManager = null;
        if (requestingElement != null)
        {
            positionManager = new CollectionScrollPositionManager(requestingElement, collection, CollectionScrollPositionManager.ScrollPositionManagerMode.PINNING, signalFactory, false);
        }
        _downloadManager = new CollectionDownloadManager(_collection, false, positionManager, signalFactory);
    }

    @Override
    protected void doWork() throws Throwable
    {
        List<ISignalingPagedChunk> chunks = this._collection.getChunks().getChunks();

        // Add a download blocker, to make sure that this operation doesn't get canceled out from under us...
        _downloadManager.addDownloadBlocker(chunks, false);

        // For each of the chunks, find all of the article elements...
        for (ISignalingPagedChunk currentChunk : chunks)
        {
            // To avoid concurrent modifications in iterators, make a safe copy of each chunk
            List<CollectionElement> collectionElements = currentChunk.getElementsClone();
            // Counts viewable elements only, starting at -1, so the first viewable element gets 0.
            // Elements that are not viewable reuse the previous index, or -1 before any viewable
            // one. For example, visible, hidden, visible gives 0, 0, 1.
            int itemIndex = -1;
            for (CollectionElement currentElement : collectionElements)
            {
                this.checkForInterruption();

                if (currentElement.isViewable())
                {
                    itemIndex++;
                }

                // Only Articles are cached here...
                ContentElement e = currentElement.getContentElement();
                if (e instanceof Article)
                {
                    Article article = (Article) e;

                    // Add a purge blocker, to make sure that files aren't deleted before we're done...
                    _purgeManager.registerPurgeBlocker(article, _collection, true);

                    // Initiate the download for this Article and store the operation in a map...
                    Operation downloadOperation = _downloadManager.requestArticleDownload(_collection, currentElement, article, itemIndex, true);
                    // Keyed by operation. If the same operation is returned for two articles, it
                    // is stored and counted once.
                    _pendingDownloadOperations.put(downloadOperation, article);
                }
            }
        }

        this.checkForInterruption();

        // Set up a latch based on the number of article download operations that are pending...
        _latch = new CountDownLatch(_pendingDownloadOperations.size());
        _pinProgress = new PinOperationProgress(_pendingDownloadOperations.size());
        updateProgress(_pinProgress);

        // Add download removed listeners to each of the pending download operations...
        for (Operation downloadOperation : _pendingDownloadOperations.keySet())
        {
            // The listener is attached before the explicit dispatch below. A download that
            // finishes in between is then still reported.
            downloadOperation.getRemovedSignal().add(_downloadOperationRemovedHandler);

            // Call the removed handler explicitly to handle cases where the download has already finished.
            _downloadOperationRemovedHandler.onDispatch(downloadOperation);
        }

        // Removed the blocker that was protecting the download manager from cancels after
        // it has been successfully initiated...
        _downloadManager.removeDownloadBlocker(chunks);

        // Now, let's wait on all the downloads...
        _latch.await();
    }

    private final Signal.Handler<Operation<OperationProgress>> _downloadOperationRemovedHandler = new Signal.Handler<Operation<OperationProgress>>()
    {
        @Override
        public void onDispatch(Operation<OperationProgress> operation)
        {
            // An operation that is no longer pending has already been handled.
            Article fromArticle = _pendingDownloadOperations.get(operation);
            if (fromArticle == null)
            {
                return;
            }

            OperationState state = operation.getState();
            switch (state)
            {
                // No break here: after recording the failure, control falls through to the logging
                // below.
                case FAILED: {
                    Throwable t = operation.getThrowable();
                    if (t instanceof IOException) {
                        t = _exceptionUtils.convertIOException((IOException) t);
                    }

                    // Locked so that the abort check and the state change are one step across
                    // handler threads. Only the first failure's throwable is kept.
                    synchronized (_aborted) {
                        if (t instanceof DistributionException && _pinUtils.isRecoverableException((DistributionException) t)) {
                            if (!_aborted.getAndSet(true)) {
                                // Only a recoverable DistributionException tears down the download
                                // manager. Other failures just mark this operation FAILED.
                                _downloadManager.purgeAndDestroy();
                            }
                        }
                        if (getState() != OperationState.FAILED) {
                            setState(OperationState.FAILED, t);
                        }
                    }
                }
                case COMPLETED:
                case CANCELLED:
                case ACTIVE:
                case PAUSED:
                    DpsLog.v(DpsLogCategory.PINNING, "Status of pin Operation changed to %s for Article %s", state, fromArticle.getId());
                    break;
                default:

                    break;
            }

            // Only finished operations count down. ACTIVE and PAUSED dispatches are just logged.
            // Remove the operation from the set; only the call that removes it counts down.
            if (operation.isDone() && _pendingDownloadOperations.remove(operation) != null)
            {
                // Count this operation down...
                _latch.countDown();

                // If this operation was completed, update progress for the overall PinCollection operation
                if (operation.getState() == OperationState.COMPLETED)
                {

                    // Progress is max minus the remaining count. For example, 5 pending with 2
                    // left gives 3. Failed or cancelled downloads also lower the count, so they
                    // are included once a later completion updates progress.
                    _pinProgress.setCurrentProgress(_pinProgress.getMaxProgress() - _latch.getCount());
                    updateProgress(_pinProgress);
                }
            }


        }
    };

    @Override
    public boolean cancel()
    {
        boolean wasCanceled = false;
        if (super.cancel())
        {
            // Purges only when the base class accepted the cancel.
            _downloadManager.purgeAndDestroy();
            wasCanceled = true;
        }

        return wasCanceled;
    }

    @Override
    public boolean pause()
    {
        boolean wasPaused = false;
        if (super.pause())
        {
            // Don't allow any new download operations to start...
            _downloadManager.addDownloadBlocker(this, false);

            wasPaused = true;
        }
        return wasPaused;
    }

    @Override
    public boolean resume()
    {
        boolean wasResumed = false;
        if (super.resume())
        {
            // Remove the blocker added on pause...
            _downloadManager.removeDownloadBlocker(this);

            wasResumed = true;
        }
        return wasResumed;
    }

    @Override
    public String getThreadDescription()
    {
        return _collectionId;
    }


}
