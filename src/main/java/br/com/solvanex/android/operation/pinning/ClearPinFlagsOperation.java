/*
 * Resets a filtered collection's pin state to NONE and persists it; the collection id is read once
 * at construction and reused for logging and as the thread description.
 */
package br.com.solvanex.android.operation.pinning;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.FilteredCollection;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationProgress;

public class ClearPinFlagsOperation extends Operation<OperationProgress>
{
    private final String _collectionId;

    private final FilteredCollection _collection;

    public ClearPinFlagsOperation(FilteredCollection collection)
    {
        super(true);
        _collection = collection;
        _collectionId = collection.getId();
    }

    @Override
    protected void doWork() throws Throwable
    {
        DpsLog.v(DpsLogCategory.PINNING, "Clearing pin state on Collection %s", _collectionId);
        // The state is changed before persist so the saved record holds NONE; a failure from
        // persist propagates out of doWork.
        _collection.setPinState(_key, this, FilteredCollection.PinState.NONE);
        _collection.persist();
    }


    @Override
    public String getThreadDescription()
    {
        return _collectionId;
    }
}
