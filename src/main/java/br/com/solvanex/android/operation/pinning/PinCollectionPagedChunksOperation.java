/*
 * Operation that loads every remaining page of a collection one page at a time. Each pass asks for
 * the next page of the leading chunk, blocks until that load operation finishes, and stops once
 * the leading chunk reports itself complete. The operation can be cancelled or paused, and the
 * check for that sits at the top of each pass.
 */
package br.com.solvanex.android.operation.pinning;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationProgress;
import br.com.solvanex.android.operation.OperationState;
import br.com.solvanex.android.operation.collection.CollectionLoadMoreElementsOperation;
import br.com.solvanex.android.signal.collection.ISignalingPagedChunk;

public class PinCollectionPagedChunksOperation extends Operation<OperationProgress> {

    private final Collection _collection;
    /**
     * Id is read once at construction and reused for logging and thread labels.
     */
    private final String _collectionId;

    public PinCollectionPagedChunksOperation(Collection collection) {
        super(false);
        _isCancelable = true;
        _isPausable = true;
        _collection = collection;
        _collectionId = collection.getId();
    }

    @Override
    protected void doWork() throws Throwable {
        ISignalingPagedChunk leadingChunk = _collection.getLeadingChunk();

        // If the leading chunk is already complete the loop never runs and only the final log line
        // is written.
        while (!leadingChunk.isComplete()) {
            // Checked before each page request, so a cancel or pause takes effect between pages
            // and not during one.
            checkForInterruption();

            DpsLog.v(DpsLogCategory.PINNING, "Chunk size %d/%d. Fetching the next page of collection %s",
                    leadingChunk.currentSize(),
                    leadingChunk.totalSize(),
                    _collectionId);

            CollectionLoadMoreElementsOperation loadMoreElementsOperation = _collection.loadMoreElements(leadingChunk, ISignalingPagedChunk.LoadMoreOption.NEXT);
            // Blocks this thread until the page load ends, so pages are fetched strictly one after
            // another.
            loadMoreElementsOperation.waitForCompletion();
            if (loadMoreElementsOperation.getState() == OperationState.FAILED) {
                Throwable throwable = loadMoreElementsOperation.getThrowable();
                // A failed load with no throwable still ends the operation, through a generic
                // exception naming the collection.
                if (throwable == null) {
                    throw new Exception("Failed to fetch the next page of collection " + _collectionId);
                }
                throw throwable;
            }

            // Reads the leading chunk again after each page, so the loop tests whatever chunk the
            // collection now reports as leading.
            leadingChunk = _collection.getLeadingChunk();
        }

        DpsLog.v(DpsLogCategory.PINNING, "Chunk size %d/%d. Finished fetching pages for collection %s",
                leadingChunk.currentSize(),
                leadingChunk.totalSize(),
                _collectionId);
    }

    @Override
    public String getThreadDescription() {
        return _collectionId;
    }
}
