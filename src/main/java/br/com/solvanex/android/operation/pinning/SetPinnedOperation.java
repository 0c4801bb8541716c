/*
 * Marks a filtered collection as fully pinned and saves that state, doing nothing if it is already
 * pinned.
 */
package br.com.solvanex.android.operation.pinning;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.FilteredCollection;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationProgress;

/**
 * SetPinnedOperation
 *
 * Set the FilteredCollection.PinState flag to be PINNED.
 * There is no progress reporting on this operation.
 */
public class SetPinnedOperation extends Operation<OperationProgress> {

    private final FilteredCollection _collection;
    private final String _collectionId;

    public SetPinnedOperation(FilteredCollection collection) {
        super(true);
        _collection = collection;
        _collectionId = collection.getId();
    }

    @Override
    protected void doWork() throws Throwable {
        // Skips both the state change and the persist when PINNED is already set, so running it
        // twice is harmless.
        if (!_collection.isPinStateSet(FilteredCollection.PinState.PINNED)) {
            FilteredCollection.PinState pinState = FilteredCollection.PinState.PINNED;
            DpsLog.v(DpsLogCategory.PINNING, "Setting flag %s on Collection %s", pinState, _collectionId);
            // Passes the inherited key and this operation along with the state.
            _collection.setPinState(_key, this, pinState);
            // Saves the state immediately after setting it.
            _collection.persist();
        }
    }

    @Override
    public String getThreadDescription() {
        return _collectionId;
    }
}
