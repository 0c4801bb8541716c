/*
 * Orders the steps that pin one filtered collection and retire earlier pinned versions of it.
 * getItems returns, in order: a clear-flags item per prior pinned version, then mark in progress,
 * fetch all pages, download the elements, mark pinned, and finally an unpin item per prior
 * version. Most items look at the collection's pin state to decide whether to run, and the first
 * step moves a collection in NONE or PINNED_WITH_ERROR into an in-progress state. When the two
 * download steps fail, the shared onFailure may mark the collection PINNED_WITH_ERROR.
 */
package br.com.solvanex.android.operation.pinning;

import br.com.solvanex.android.collectionview.pinning.PinManager;
import br.com.solvanex.android.collectionview.pinning.PinUtils;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.FilteredCollection;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationFactory;
import br.com.solvanex.android.operation.OperationList;
import br.com.solvanex.android.operation.OperationProgress;
import br.com.solvanex.android.operation.exceptions.DistributionException;
import br.com.solvanex.android.utils.DatabaseUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

/**
 * The injected fields are set by the Dagger adapter after the constructor has run.
 */
public class PinCollectionOperationList extends OperationList {

    @Inject
    OperationFactory _operationFactory;
    @Inject
    PinUtils _pinUtils;
    @Inject
    PinManager _pinManager;
    @Inject
    DatabaseUtils _databaseUtils;

    private final CollectionElement _collectionElement;
    private final FilteredCollection _collection;
    private final boolean _isSilent;
    /**
     * Lazily filled cache shared by the clear-flags and unpin item lists.
     */
    private List<FilteredCollection> _priorPinnedVersions;

    public PinCollectionOperationList(CollectionElement collectionElement, FilteredCollection collection, boolean isSilent) {
        _collectionElement = collectionElement;
        _collection = collection;
        _isSilent = isSilent;
    }

    /**
     * Exposes the filtered collection under its base Collection type.
     */
    public Collection getCollection(){
        return _collection;
    }

    /**
     * Loaded on first call and reused afterwards, so both prior-version lists are built from the
     * same snapshot.
     */
    private List<FilteredCollection> priorPinnedVersions(){

        if(_priorPinnedVersions == null){
            // Gets the other versions of the same entity, excluding this collection's own id.
            _priorPinnedVersions = _databaseUtils.getOtherVersionFilteredCollections(_collection.getEntityId(), _collection.getId());

            Iterator<FilteredCollection> iterator = _priorPinnedVersions.iterator();

            while(iterator.hasNext()){
                FilteredCollection fc = iterator.next();
                // Drops versions whose pin state is NONE, leaving only versions that carry some
                // pin state.
                if(fc.isPinStateSet(FilteredCollection.PinState.NONE)) iterator.remove();
            }
        }

        return _priorPinnedVersions;
    }

    private List<OperationListItem> clearPinFlagsOnPriorVersions(){

        final List<OperationListItem> ops = new ArrayList<>();

        for(final FilteredCollection priorVersion: priorPinnedVersions()) {

            // Always reports work to do, so every prior pinned version in the snapshot gets its
            // clear-flags operation.
            OperationListItem clearFlagsOp = new OperationListItem() {
                @Override
                public boolean needsToPerformOperation() {
                    return true;
                }

                @Override
                public Operation<OperationProgress> submitOperation() throws Exception {
                    // The operation comes from the prior version and is resumed here rather than
                    // started.
                    Operation<OperationProgress> op = priorVersion.getOrCreateClearPinFlagsOperation();
                    op.resume();
                    return op;
                }

                // Leaves failure handling for this item empty.
                @Override
                public void onFailure(Operation op) throws Exception {

                }
            };

            ops.add(clearFlagsOp);
        }

        return ops;
    }

    private List<OperationListItem> unpinPriorVersions(){

        final List<OperationListItem> ops = new ArrayList<>();

        for(final FilteredCollection priorVersion: priorPinnedVersions())
        {
            final OperationListItem unpinOp = new OperationListItem() {
                @Override
                public boolean needsToPerformOperation() {
                    // Unlike clear-flags, this checks the prior version's state when asked, so a
                    // version already back in NONE is skipped.
                    return !priorVersion.isPinStateSet(FilteredCollection.PinState.NONE);
                }

                @Override
                public Operation<OperationProgress> submitOperation() throws Exception {
                    // The unpin operation is returned as the pin manager supplies it; nothing is
                    // started here.
                    return _pinManager.unpinCollection(priorVersion);
                }

                @Override
                public void onFailure(Operation op) throws Exception {
                }
            };

            ops.add(unpinOp);
        }

        return ops;
    }

    @Override
    protected OperationListItem[] getItems() {

        // Example: a collection in PINNED_WITH_ERROR from an earlier attempt qualifies again, so a
        // failed pin can be retried.
        final OperationListItem setPinInProgress = new OperationListItem() {

            @Override
            public boolean needsToPerformOperation() {
                return _collection.isPinStateSet(FilteredCollection.PinState.NONE) || _collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                // The silent flag chooses between the two in-progress states.
                Operation<OperationProgress> op = _collection.getOrCreateSetPinInProgressOperation(_isSilent);
                op.resume();
                return op;
            }
        };

        // This step and the next two act only once the collection is in either in-progress state.
        final OperationListItem downloadCollectionPagedChunks = new OperationListItem() {

            @Override
            public boolean needsToPerformOperation() {
                return _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS)
                        || _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                Operation<OperationProgress> op = _collection.getOrCreatePinPagedChunksOperation();
                op.resume();
                return op;
            }

            @Override
            public void onFailure(Operation op) throws Exception {
                // Routes failures to the list-level handler, which can mark the collection as
                // pinned with error.
                PinCollectionOperationList.this.onFailure(op);
            }
        };

        final OperationListItem downloadCollectionElements = new OperationListItem() {

            @Override
            public boolean needsToPerformOperation() {
                return _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS)
                        || _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                // Unlike the other steps, this operation comes from the factory and is started
                // rather than resumed.
                Operation<OperationProgress> op = _operationFactory.createCollectionElementsDownloadOperationBucket(_collectionElement, _collection);
                op.start();
                return op;
            }

            @Override
            public void onFailure(Operation op) throws Exception {
                PinCollectionOperationList.this.onFailure(op);
            }
        };

        // This step has no onFailure override, so the list-level handler is not called for it.
        final OperationListItem setPinned = new OperationListItem() {

            @Override
            public boolean needsToPerformOperation() {
                return _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS)
                        || _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                Operation<OperationProgress> op = _collection.getOrCreateSetPinnedOperation();
                op.resume();
                return op;
            }
        };

        // Prior versions have their flags cleared before this collection's own steps, and are
        // unpinned only after it has been marked pinned.
        List<OperationListItem> operationListItems = clearPinFlagsOnPriorVersions();

        operationListItems.add(setPinInProgress);
        operationListItems.add(downloadCollectionPagedChunks);
        operationListItems.add(downloadCollectionElements);
        operationListItems.add(setPinned);
        operationListItems.addAll(unpinPriorVersions());

        return operationListItems.toArray(new OperationListItem[operationListItems.size()]);
    }

    /**
     * Only a DistributionException that PinUtils judges unrecoverable changes state; any other
     * throwable, or a null one, is ignored here.
     */
    private void onFailure(Operation op) throws Exception{
        Throwable throwable = op.getThrowable();

        if(throwable instanceof DistributionException) {
            DistributionException exception = (DistributionException)throwable;

            if(!_pinUtils.isRecoverableException(exception)) {
                // Setting PINNED_WITH_ERROR lets setPinInProgress run again on a later attempt.
                Operation setPinnedWithErrorOperation = _collection.getOrCreateSetPinnedWithErrorOperation();
                setPinnedWithErrorOperation.start();

                //block until the operation has finished
                setPinnedWithErrorOperation.waitForCompletion();
            }
        }
    }

    /**
     * Uses the collection name, while the single operations in this package use the id.
     */
    @Override
    public String getThreadDescription() {
        return _collection.getName();
    }
}
