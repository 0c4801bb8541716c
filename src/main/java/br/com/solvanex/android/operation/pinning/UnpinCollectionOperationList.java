/*
 * Unpins every unpinnable version of a collection as one operation list. getItems asks PinManager
 * for all versions that share the given collection's entity id and skips versions whose pin state
 * is already NONE. It turns each remaining version into an item that always runs and submits
 * PinManager.unpinCollection for that version. When the unpin was started by the user, versions
 * still downloading are reported to analytics as cancelled downloads.
 */
package br.com.solvanex.android.operation.pinning;

import br.com.solvanex.android.analytics.CollectionEvents;
import br.com.solvanex.android.collectionview.pinning.PinManager;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.FilteredCollection;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationList;
import br.com.solvanex.android.operation.OperationProgress;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public class UnpinCollectionOperationList extends OperationList {
    @Inject
    PinManager _pinManager;
    @Inject
    CollectionEvents _collectionEvents;

    private final FilteredCollection _collection;
    private final boolean _isUserInitiated;

    public UnpinCollectionOperationList(FilteredCollection collection, boolean isUserInitiated) {
        _collection = collection;
        _isUserInitiated = isUserInitiated;
    }

    @Override
    protected OperationListItem[] getItems() {
        // The set is looked up by entity id, so it can hold several versions besides the one
        // passed in. For example, three versions with one already NONE give two items; an empty
        // set gives an empty array.
        Set<FilteredCollection> collections = _pinManager.getCollectionVersionsThatCanBeUnpinned(_collection.getEntityId());
        List<OperationListItem> listItems = new ArrayList<>();
        // The loop variable is final so that the anonymous item below can capture the version it
        // will unpin.
        for (final FilteredCollection collection : collections) {
            if (!collection.isPinStateSet(FilteredCollection.PinState.NONE)) {

                if (_isUserInitiated &&
                        (collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS) ||
                        collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT))) {
                    // The event is recorded while the list is built, before any unpin operation
                    // has been submitted. It fires for both the visible and the silent in-progress
                    // states.
                    _collectionEvents.trackDownloadTerminatedByUserCancellation(collection);
                }

                listItems.add(new OperationListItem() {
                    @Override
                    public boolean needsToPerformOperation() {
                        // Every version that reaches this point still has a pin state, so its item
                        // never opts out.
                        return true;
                    }

                    @Override
                    public Operation<OperationProgress> submitOperation() throws Exception {
                        return _pinManager.unpinCollection(collection);
                    }
                });
            }
        }

        DpsLog.d(DpsLogCategory.PINNING, "Creating an unpin operation list with %d items for entityId=%s", listItems.size(), _collection.getEntityId());
        return listItems.toArray(new OperationListItem[listItems.size()]);
    }

}
