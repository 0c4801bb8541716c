/*
 * Marks a filtered collection as pinned with error and saves that state, unless that state is
 * already set.
 */
package br.com.solvanex.android.operation.pinning;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.FilteredCollection;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationProgress;

public class SetPinnedWithErrorOperation extends Operation<OperationProgress> {

    private final FilteredCollection _collection;
    private final String _collectionId;

    public SetPinnedWithErrorOperation(FilteredCollection collection) {
        super(true);
        _collection = collection;
        _collectionId = collection.getId();
    }

    @Override
    protected void doWork() throws Throwable {
        // Unlike the other pin-state operations, this one also replaces PINNED; only an existing
        // PINNED_WITH_ERROR makes it a no-op.
        if (!_collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR)) {
            FilteredCollection.PinState pinState = FilteredCollection.PinState.PINNED_WITH_ERROR;
            DpsLog.v(DpsLogCategory.PINNING, "Setting flag %s on Collection %s", pinState, _collectionId);
            // Passes the inherited key and this operation along with the state, then persists.
            _collection.setPinState(_key, this, pinState);
            _collection.persist();
        }
    }

    @Override
    public String getThreadDescription() {
        return _collectionId;
    }
}
