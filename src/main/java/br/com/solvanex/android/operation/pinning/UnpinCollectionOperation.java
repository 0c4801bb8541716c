/*
 * Unpins one collection version. doWork clears its pin state to NONE and persists that state
 * first. It then releases the collection's purge hold on every Purgeable content element in every
 * loaded chunk, and finally on the collection itself. The element and collection releases are
 * bracketed by addPurgeOperationBlocker and removePurgeOperationBlocker on this operation. Finally
 * the collection's swipeable download notification is dismissed. The two injected fields must be
 * filled before doWork runs.
 */
package br.com.solvanex.android.operation.pinning;

import br.com.solvanex.android.collectionview.pinning.PinUtils;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.model.FilteredCollection;
import br.com.solvanex.android.model.Purgeable;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationProgress;
import br.com.solvanex.android.operation.purge.PurgeManager;
import br.com.solvanex.android.signal.collection.ISignalingPagedChunk;

import java.util.List;

import javax.inject.Inject;

/**
 * Operation to unpin a collection, making sure all content elements are released with purgeing in mind
 */
public class UnpinCollectionOperation extends Operation<OperationProgress> {
    private final FilteredCollection _collection;
    private final String _collectionId;

    @Inject
    PinUtils _pinUtils;
    @Inject
    PurgeManager _purgeManager;

    public UnpinCollectionOperation(FilteredCollection collection) {
        super(true);

        _collection = collection;
        // The id is read once at construction, so logging and the thread description keep working
        // without touching the collection again.
        _collectionId = collection.getId();
    }

    @Override
    protected void doWork() throws Throwable {
        DpsLog.v(DpsLogCategory.PINNING, "Clearing pin state on Collection %s", _collectionId);

        // _key and this come from the Operation base class and are passed as the caller's
        // credentials for the state change.
        _collection.setPinState(_key, this, FilteredCollection.PinState.NONE);
        _collection.persist();

        _purgeManager.addPurgeOperationBlocker(this);

        List<ISignalingPagedChunk> chunks = _collection.getChunks().getChunks();
        for (ISignalingPagedChunk chunk : chunks) {
            List<CollectionElement> collectionElements = chunk.getElements();
            for (CollectionElement collectionElement : collectionElements) {
                ContentElement contentElement = collectionElement.getContentElement();
                // Elements that are not Purgeable are skipped, because unregisterPurgeBlocker
                // takes a Purgeable.
                if (contentElement instanceof Purgeable) {
                    _purgeManager.unregisterPurgeBlocker((Purgeable)contentElement, _collection, true, false);
                }
            }
        }

        // The collection itself is also released, after its children, with the same flags as for
        // each child.
        _purgeManager.unregisterPurgeBlocker(_collection, _collection, true, false);

        _purgeManager.removePurgeOperationBlocker(this);
        _pinUtils.dismissSwipeableDownloadNotification(_collection);
    }

    @Override
    public String getThreadDescription() {
        return _collectionId;
    }

}
