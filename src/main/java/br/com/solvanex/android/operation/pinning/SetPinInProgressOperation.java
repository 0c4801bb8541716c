/*
 * Marks a filtered collection as being pinned, with or without notification, and saves that state.
 */
package br.com.solvanex.android.operation.pinning;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.FilteredCollection;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationProgress;

/**
 * SetPinInProgressOperation
 *
 * Set the FilteredCollection.PinState flag to be either PIN_IN_PROGRESS or PIN_IN_PROGRESS_SILENT.
 * There is no progress reporting on this operation.
 */
public class SetPinInProgressOperation extends Operation<OperationProgress> {

    private final FilteredCollection _collection;
    private final boolean _isSilent;
    /**
     * Copied from the collection at construction for logging and the thread label.
     */
    private final String _collectionId;

    public SetPinInProgressOperation(FilteredCollection collection, boolean isSilent) {
        super(true);
        _collection = collection;
        _collectionId = collection.getId();
        _isSilent = isSilent;
    }

    @Override
    protected void doWork() throws Throwable {
        // A collection already PINNED is left alone, so re-running the pin steps cannot move it
        // back to in progress.
        if (!_collection.isPinStateSet(FilteredCollection.PinState.PINNED)) {
            FilteredCollection.PinState pinState;
            if (_isSilent) {
                pinState = FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT;
            } else {
                pinState = FilteredCollection.PinState.PIN_IN_PROGRESS;
            }

            DpsLog.v(DpsLogCategory.PINNING, "Setting flag %s on Collection %s", pinState, _collectionId);
            // Passes this operation's inherited key and the operation itself along with the new
            // state.
            _collection.setPinState(_key, this, pinState);
            // Saves the new state right after setting it.
            _collection.persist();
        }
    }

    @Override
    public String getThreadDescription() {
        return _collectionId;
    }
}
