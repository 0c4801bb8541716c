/*
 * Downloads ("pins") collections one at a time, using a stack of pending collections and a map
 * from entity id to each one's PinCollectionOperationList. Both are guarded by the manager's own
 * monitor. Pinning a collection puts it on top of the stack and pauses whatever was on top before.
 * When an operation dispatches its removed signal, the entry is dropped and pinCollection is
 * called again for the new top. A regained network or a resumed CollectionActivity triggers a
 * retry of a failed top operation. On construction it either unpins everything (preflight with no
 * stored account) or resumes pins that were left in progress, reading them from the database on a
 * background executor.
 */
package br.com.solvanex.android.collectionview.pinning;

import android.app.Activity;
import android.net.NetworkInfo;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.analytics.CollectionEvents;
import br.com.solvanex.android.collectionview.CollectionActivity;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.FilteredCollection;
import br.com.solvanex.android.model.FilteredCollection.PinState;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.model.joins.UnversionedReference;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationFactory;
import br.com.solvanex.android.operation.OperationProgress;
import br.com.solvanex.android.operation.OperationState;
import br.com.solvanex.android.operation.pinning.PinCollectionOperationList;
import br.com.solvanex.android.operation.update.EntityUpdateCheckOperation;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.ActivityLifecycleService;
import br.com.solvanex.android.utils.DatabaseUtils;
import br.com.solvanex.android.utils.ExceptionUtils;
import br.com.solvanex.android.utils.NetworkUtils;
import br.com.solvanex.android.utils.PreferencesService;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.CalledFromWrongThreadException;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PinManager {

    /**
     * One entry on the pending stack. isSilent suppresses completion and failure notifications and
     * analytics, and hides the entry from getTopPinCollection and getPendingCollectionsClone.
     * collectionElement may be null when no parent element was found.
     */
    static class CollectionToPin {
        private PinCollectionOperationList _operation = null;
        private Signal.Handler<Operation<OperationProgress>> _removedHandler = null;
        private Signal.Handler<Operation<OperationProgress>> _stateChangedHandler = null;
        private Signal.Handler<Operation<OperationProgress>> _progressChangedHandler = null;

        public final CollectionElement collectionElement;
        public final FilteredCollection collection;
        final boolean isSilent;

        CollectionToPin(CollectionElement collectionElement,
                        FilteredCollection collection,
                        boolean isSilent ) {

            this.collectionElement = collectionElement;
            this.collection = collection;
            this.isSilent = isSilent;

        }

        /**
         * Stores the operation and subscribes each handler to its matching signal: removed, state
         * change and progress. The operation must be non-null, because its signals are read right
         * away. The same CollectionToPin is reused when a failed operation is replaced, so it can
         * receive a second operation.
         */
        public synchronized void setOperation(PinCollectionOperationList operation,
                                              Signal.Handler<Operation<OperationProgress>> removedHandler,
                                              Signal.Handler<Operation<OperationProgress>> stateChangedHandler,
                                              Signal.Handler<Operation<OperationProgress>> progressChangedHandler) {

            _operation = operation;

            _removedHandler = removedHandler;
            _operation.getRemovedSignal().add(_removedHandler);

            _stateChangedHandler = stateChangedHandler;
            _operation.getStateChangeSignal().add(_stateChangedHandler);

            _progressChangedHandler = progressChangedHandler;
            _operation.getProgressSignal().add(_progressChangedHandler);

        }

        public synchronized PinCollectionOperationList getOperation() {

            return _operation;

        }

    }

    /**
     * Map is locked using <code>synchronized(this)</code>.
     */
    private final Map<String, PinCollectionOperationList> _pendingPinOperationsMap = new HashMap<>();

    /**
     * Stack is locked using <code>synchronized(this)</code>.
     */
    private final Stack<CollectionToPin> _pendingCollectionsStack = new Stack<>();

    /**
     * Retries only on a transition from offline to online. Example: old null or disconnected and
     * new connected gives a retry; old connected and new connected, such as switching networks,
     * does nothing.
     */
    private final Signal.Handler<PropertyChange<NetworkUtils>> _networkChangedHandler = new Signal.Handler<PropertyChange<NetworkUtils>>() {
        @Override
        public void onDispatch(PropertyChange<NetworkUtils> data) {
            NetworkInfo previousNetwork = (NetworkInfo) data.getOldValue();
            NetworkInfo currentNetwork = (NetworkInfo) data.getNewValue();
            boolean wasOffline = previousNetwork == null || !previousNetwork.isConnected();
            boolean nowOnline = currentNetwork != null && currentNetwork.isConnected();

            if ( wasOffline && nowOnline ) {
                DpsLog.d(DpsLogCategory.PINNING, "We're back online. Retrying pinning Operation if necessary.");
                retryPinningIfNecessary();
            }
        }
    };

    /**
     * Resumes of any other activity are ignored, so retrying is tied to the collection screen
     * being shown.
     */
    private final Signal.Handler<Activity> _activityResumedHandler = new Signal.Handler<Activity>() {
        @Override
        public void onDispatch(Activity value) {
            if ( value instanceof CollectionActivity ) {
                DpsLog.d(DpsLogCategory.PINNING, "Activity resumed. Retrying pinning Operation if necessary.");
                retryPinningIfNecessary();
            }
        }
    };

    private final OperationFactory _operationFactory;
    private final BackgroundExecutor _executor;
    private final DatabaseUtils _databaseUtils;
    private final CollectionEvents _collectionEvents;
    private final NetworkUtils _networkUtils;
    private final ExceptionUtils _exceptionUtils;
    /**
     * Dispatched with the collection each time pinCollection creates and registers a new
     * operation, just before starting it.
     */
    private final SignalFactory.SignalImpl<FilteredCollection> _operationAddedSignal;
    private final PinUtils _pinUtils;
    private final PreferencesService _preferenceService;
    private final ThreadUtils _threadUtils;

    @Inject
    public PinManager(final OperationFactory operationFactory,
                      final BackgroundExecutor executor,
                      final SignalFactory signalFactory,
                      final NetworkUtils networkUtils,
                      final ActivityLifecycleService activityLifecycleService,
                      final DatabaseUtils databaseUtils,
                      final PreferencesService preferenceService,
                      final CollectionEvents collectionEvents,
                      final ExceptionUtils exceptionUtils,
                      final PinUtils pinUtils,
                      final ThreadUtils threadUtils) {

        _operationFactory = operationFactory;
        _executor = executor;
        _databaseUtils = databaseUtils;
        _collectionEvents = collectionEvents;
        _exceptionUtils = exceptionUtils;
        _pinUtils = pinUtils;
        _networkUtils = networkUtils;
        // Both handlers are subscribed before the remaining fields are set, so events can reach
        // retryPinningIfNecessary from this point on.
        _networkUtils.getNetworkChangedSignal().add(_networkChangedHandler);
        activityLifecycleService.getActivityResumedSignal().add(_activityResumedHandler);
        _operationAddedSignal = signalFactory.createSignal();
        _preferenceService = preferenceService;
        _threadUtils = threadUtils;

        // In preflight without stored account info, unpin all collections.
        // Otherwise resume pinning of collections that were still in progress.
        if (MainApplication.isPreflight() && _preferenceService.getString("PreflightAccountInfo") == null) {

            unpinAllCollections();

        } else {

            // The resume pass runs off the calling thread because it queries the database. Each
            // pinCollection it makes pushes onto the stack and pauses the previous top. The last
            // collection resumed therefore ends up running, with the earlier ones paused beneath
            // it.
            _executor.execute(new Runnable() {
                @Override
                public void run() {

                    // Fetches every collection whose pin state is not NONE, ordered by
                    // lastAccessedTime. The null entity id means no filtering by entity.
                    final List<FilteredCollection> collectionsToResume = _databaseUtils.getCollectionsWithoutPinState(
                            FilteredCollection.PinState.NONE, "lastAccessedTime", null, true);

                    DpsLog.d(DpsLogCategory.PINNING, "Found %d collection(s) that have a pin state", collectionsToResume.size());

                    for (FilteredCollection collection : collectionsToResume) {

                        // A collection that fails the entitlement check is unpinned instead of
                        // resumed. The true argument matches what checkForUpdateAndPinCollection
                        // passes when the device is offline.
                        if (!collection.isEntitled(true)) {
                            PinManager.this.unpinCollection(collection);
                            continue;
                        }

                        // Only in-progress states are resumed, so fully pinned collections are
                        // left alone. The silent flag is rebuilt from PIN_IN_PROGRESS_SILENT, so a
                        // silent download stays silent after a restart.
                        if (collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS) || collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT)) {

                            DpsLog.d(DpsLogCategory.PINNING, "Resuming pinning of FilteredCollection %s", collection.getId());

                            final List<CollectionElement> elements = _databaseUtils.getCollectionElementsWithContentElement(collection);

                            // With no parent element, pinCollection receives null, and that null
                            // is passed on to the operation factory.
                            if (elements.isEmpty()) {
                                DpsLog.d(DpsLogCategory.PINNING, "Failed to find a CollectionElement parent. Elements will be be downloaded from first to last instead of prioritized based off of scroll position.");
                                PinManager.this.pinCollection(null, collection,
                                        collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT));

                            } else {
                                PinManager.this.pinCollection(elements.get(0), collection,
                                        collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT));

                            }

                        }

                    }

                }
            });

        }

    }

    /**
     * Only the top entry is paused, because it is the only one pinCollection leaves running.
     * Entries below it were already paused when something was pushed over them.
     */
    public synchronized void pauseDownloads() {
        if ( !_pendingCollectionsStack.isEmpty() ) {
            final CollectionToPin pin = _pendingCollectionsStack.peek();
            final PinCollectionOperationList operation = _pendingPinOperationsMap.get(pin.collection.getEntityId());
            if ( operation == null ) {
                DpsLog.w(DpsLogCategory.PINNING, "Unable to pause pin Operation. Could not locate operation for FilteredCollection %s", pin.collection.getId());
            } else {
                DpsLog.d(DpsLogCategory.PINNING, "Pausing pin manager download for FilteredCollection %s", pin.collection.getId());
                operation.pause();
            }
        } else {
            DpsLog.v(DpsLogCategory.PINNING, "Pin manager received pause request. Nothing to pause in pin manager.");
        }
    }

    /**
     * Mirrors pauseDownloads: only the top entry's operation is resumed.
     */
    public synchronized void resumeDownloads() {
        if ( !_pendingCollectionsStack.isEmpty() ) {
            final CollectionToPin pin = _pendingCollectionsStack.peek();
            final PinCollectionOperationList operation = _pendingPinOperationsMap.get(pin.collection.getEntityId());
            if ( operation == null ) {
                DpsLog.w(DpsLogCategory.PINNING, "Unable to resume pin Operation. Could not locate operation for FilteredCollection %s", pin.collection.getId());
            } else {
                DpsLog.d(DpsLogCategory.PINNING, "Resuming pin manager download for FilteredCollection %s", pin.collection.getId());
                operation.resume();
            }
        } else {
            DpsLog.v(DpsLogCategory.PINNING, "Pin manager received resume request. Nothing to resume in pin manager.");
        }
    }

    /**
     * Blocks until the update check finishes, which is why calling from the main thread throws. If
     * the check fails, the error is logged and the collection from getLatest() is still
     * considered. Returns null when that collection is not pinnable or not entitled. Otherwise it
     * returns pinCollection's result.
     */
    public PinCollectionOperationList checkForUpdateAndPinCollection(CollectionElement collectionElement, UnversionedReference<FilteredCollection> entity, boolean isSilent) {

        if (_threadUtils.isMainThread()) {
            throw new CalledFromWrongThreadException("We should not perform updates on the main thread.");
        }

        PinCollectionOperationList returnValue = null;
        final EntityUpdateCheckOperation operation = entity.checkForUpdate();

        try {
            operation.resume();
            operation.waitForCompletion();
        } catch (Exception e) {
            DpsLog.e(DpsLogCategory.PINNING, e);
        }

        final FilteredCollection collection = entity.getLatest();

        // Entitlement is checked with true while offline and false while online.
        if (!collection.isPinnable() || !collection.isEntitled(!_networkUtils.isOnline())) {

            DpsLog.e(DpsLogCategory.PINNING, "Attempting to pin a collection the user is not allowed to.");

        } else {

            returnValue = pinCollection(collectionElement, collection, isSilent);

        }
        return returnValue;
    }

    /**
     * Puts the collection on top of the stack and makes sure it has a running operation, pausing
     * whichever collection was on top before. It returns the newly created operation, or the
     * existing one when that was only resumed. Other versions sharing the entity id are cancelled
     * and removed. Matching uses object identity, so a different FilteredCollection instance with
     * the same entity id counts as another version.
     */
    public synchronized PinCollectionOperationList pinCollection(CollectionElement collectionElement,
                                                                 FilteredCollection collection,
                                                                 boolean isSilent) {

        final String collectionId = collection.getId();
        DpsLog.i(DpsLogCategory.PINNING, "Requesting FilteredCollection become pinned: %s", collectionId);
        PinCollectionOperationList operation = null;

        CollectionToPin pin = null;
        PinCollectionOperationList oldOperation = null;
        int i;
        // Walks from top to bottom. Removing index i only shifts entries above i, and those were
        // already visited, so the downward walk stays valid.
        for (i = _pendingCollectionsStack.size() - 1; i >= 0; --i) {
            final CollectionToPin currentPin = _pendingCollectionsStack.get(i);
            final String currentEntityId = currentPin.collection.getEntityId();

            // Entries with a null entity id never match, and neither do entries for other
            // entities.
            if (currentEntityId == null || !currentEntityId.equals(collection.getEntityId())) {
                continue;
            }

            if (currentPin.collection == collection) {
                pin = currentPin;
                oldOperation = _pendingPinOperationsMap.get(currentEntityId);
                DpsLog.d(DpsLogCategory.PINNING, "Found matching FilteredCollection at index %d for FilteredCollection %s", i, collectionId);

                if (oldOperation == null) {
                    DpsLog.w(DpsLogCategory.PINNING, "Found a matching FilteredCollection but not a matching Operation when trying to pin FilteredCollection %s", collectionId);
                }

                break;
            } else {
                DpsLog.d(DpsLogCategory.PINNING, "We're pinning a different collection that has the same entityId. Cancelling other version before pinning this version. ENTITY_ID:\"%s\", OLD:\"%s\", NEW:\"%s\"",
                         currentEntityId, currentPin.collection.getId(), collection.getId());
                _pendingCollectionsStack.remove(i);
                // Removing the map entry before cancelling means that operation's removed handler
                // no longer finds itself tracked, so it cannot pop the new pin.
                final Operation op = _pendingPinOperationsMap.remove(currentEntityId);
                if (op != null) {
                    op.cancel();
                }
            }
        }

        boolean startOperation = false;
        boolean createOperation = false;
        FilteredCollection collectionToPause = null;

        if ( pin != null && oldOperation != null ) {

            // peek cannot fail here because pin came from the stack. The index i still points at
            // pin: the loop broke there, and any removals happened above it.
            final boolean isCorrectPin = _pendingCollectionsStack.peek().collection == pin.collection;

            if ( !isCorrectPin ) {

                collectionToPause = _pendingCollectionsStack.peek().collection;
                _pendingCollectionsStack.remove(i);
                _pendingCollectionsStack.push(pin);

            }

            // A failed operation is replaced rather than resumed. The new one is built from this
            // call's element and silent flag. The stack entry keeps its stored isSilent, and that
            // stored flag decides notifications in the removed handler.
            if ( oldOperation.getState() == OperationState.FAILED ) {

                DpsLog.d(DpsLogCategory.PINNING, "Matching Operation previously failed to pin. Creating a new Operation for collection %s", collectionId);
                _pendingPinOperationsMap.remove(pin.collection.getEntityId());
                createOperation = true;
                startOperation = true;

            } else {

                DpsLog.d(DpsLogCategory.PINNING, "Resuming Operation with state %s and was not at the top of the stack for collection %s", oldOperation.getState(), collectionId);
                // Any non-failed state is resumed, including one that is already active.
                oldOperation.resume();

            }

        } else {

            // Also reached when the pin was found but had no operation. In that case a fresh entry
            // is pushed without removing the old one.
            DpsLog.d(DpsLogCategory.PINNING, "Matching Operation was not found in the stack. Starting a new pin Operation for collection %s", collectionId);
            pin = new CollectionToPin(collectionElement, collection, isSilent);

            if (!_pendingCollectionsStack.isEmpty()) {
                collectionToPause = _pendingCollectionsStack.peek().collection;
            }

            // Push the item onto the collection stack
            _pendingCollectionsStack.push(pin);

            startOperation = createOperation = true;
            // Network monitoring starts with each new entry and is stopped in
            // removeCollectionAndBeginNextPinInStack once the stack empties.
            _networkUtils.monitorNetworkState(this);

        }

        // Pauses the previous top so that only the new top downloads. The lookup is by entity id,
        // so it finds whichever operation is registered for that entity.
        if ( collectionToPause != null ) {
            final PinCollectionOperationList operationToPause = _pendingPinOperationsMap.get(collectionToPause.getEntityId());
            if ( operationToPause != null ) {
                DpsLog.d(DpsLogCategory.PINNING, "Pausing pin Operation from collection %s", operationToPause.getCollection().getId());
                operationToPause.pause();
            } else {
                DpsLog.w(DpsLogCategory.PINNING, "We have a collection to pause but an Operation was not found for collection %s", collectionToPause.getId());
            }
        }

        if (createOperation) {

            DpsLog.d(DpsLogCategory.PINNING, "Starting a new silent=%b pin Operation for collection %s", isSilent, collectionId);

            // The factory receives the collectionElement argument, which may be null.
            operation = _operationFactory.createPinCollectionOperationList(collectionElement, collection, isSilent);

            final CollectionToPin pinToTrack = pin;

            // Set the operation and its handlers on the CollectionToPin
            pin.setOperation(operation,
                new Signal.Handler<Operation<OperationProgress>>() {
                    // Runs when the operation dispatches its removed signal. It holds the
                    // manager's lock so the map and stack cannot change while it decides whether
                    // to pop this collection and start the next.
                    @Override
                    public void onDispatch(final Operation<OperationProgress> operation) {
                        synchronized (PinManager.this) {
                            final PinCollectionOperationList trackedOperation = _pendingPinOperationsMap.get(collection.getEntityId());

                            /*
                            Make sure the completed Operation is still the one tracked in the operations map. It may have
                            been replaced by another Operation for the same entityId, which must not be removed here.
                             */
                            if (trackedOperation != operation) {
                                DpsLog.w(DpsLogCategory.PINNING, "Operation completed but was not found in the pending Operations map. %s", collectionId);
                            } else {
                                // Finishing this way covers completed, cancelled, and
                                // failed-with-PINNED_WITH_ERROR operations. A plain failure is
                                // kept on the stack and in the map, so a later retry or
                                // pinCollection can replace it.
                                final OperationState state = operation.getState();
                                final boolean pinnedWithError = collection.isPinStateSet(PinState.PINNED_WITH_ERROR);

                                if (state == OperationState.FAILED && !pinnedWithError) {

                                    DpsLog.w(DpsLogCategory.PINNING, "Pin Operation failed. Keeping Operation to retry later for collection %s", collectionId);

                                } else {

                                    if (pinnedWithError) {
                                        DpsLog.e(DpsLogCategory.PINNING, operation.getThrowable(), "Pin Operation failed with an unrecoverable error. We won't retry this download.");
                                    } else {
                                        DpsLog.d(DpsLogCategory.PINNING, "Pin Operation completed with state %s for collection %s", state, collectionId);
                                    }

                                    removeCollectionAndBeginNextPinInStack(collection);

                                }

                                // Notifications and analytics are skipped entirely for silent
                                // pins. A failed silent pin stays queued without alerting the
                                // user.
                                if ( !pinToTrack.isSilent ) {

                                    if ( state == OperationState.COMPLETED ) {

                                        _collectionEvents.trackDownloadCompleteByPinning(collection);
                                        _pinUtils.showDownloadCompletedNotification(collection);

                                    } else if ( state == OperationState.FAILED ) {

                                        // NETWORK shows the no-internet notification and tracks
                                        // nothing. FULL_DISK and OTHER show the same
                                        // content-not-found notification and differ only in the
                                        // event they track.
                                        final ExceptionUtils.DownloadFailureType failureType = _exceptionUtils.getDownloadFailureType(operation.getThrowable());

                                        switch (failureType) {
                                            case NETWORK:

                                                _pinUtils.showDownloadFailedNoInternetNotification(collection);

                                                break;
                                            case FULL_DISK:

                                                _pinUtils.showDownloadFailedContentNotFoundNotification(collection);
                                                _collectionEvents.trackDownloadTerminatedByNoStorage(collection);

                                                break;
                                            case OTHER:

                                                _pinUtils.showDownloadFailedContentNotFoundNotification(collection);
                                                _collectionEvents.trackDownloadTerminatedByError(collection);

                                                break;

                                            default:

                                                DpsLog.e(DpsLogCategory.PINNING, "Unhandled failure type \"%s\". %s",
                                                                failureType, collectionId);

                                        } // end switch

                                    } // endif operation failed

                                }
                            }

                            // Refreshed on every removal, whichever branch ran, including the one
                            // where the operation was no longer tracked.
                            PinNotificationService.updateNotificationDisplay();

                        } // end synchronized

                    }
                },
                new Signal.Handler<Operation<OperationProgress>>() {
                    @Override
                    public void onDispatch(final Operation<OperationProgress> operation) {

                        // Only the ACTIVE state refreshes the notification. Every other state is
                        // ignored here.
                        final OperationState state = operation.getState();

                        switch(state) {
                            case ACTIVE:
                                PinNotificationService.updateNotificationDisplay();
                                break;

                            default:
                        }

                    }
                },
                new Signal.Handler<Operation<OperationProgress>>() {
                    @Override
                    public void onDispatch(final Operation<OperationProgress> operation) {

                        // Every progress dispatch refreshes the progress shown in the
                        // notification.
                        PinNotificationService.updateNotificationProgress();

                    }
                });

            // The operation is registered before it is started. A removed signal dispatched during
            // or right after start then still finds it as the tracked operation.
            _pendingPinOperationsMap.put(collection.getEntityId(), operation);
            _operationAddedSignal.dispatch(collection);

            // startOperation is set together with createOperation in every branch, so a newly
            // created operation is always started.
            if (startOperation) {
                try {
                    operation.start();
                } catch (Operation.DoubleStartException e) {
                    // This should never happen since we just created it. But just in case...
                    DpsLog.wtf(DpsLogCategory.PINNING, "Double starting a newly created Operation.");
                }
            }

        } // endif create operation

        if (!createOperation) {
            // When an existing operation was only resumed, that one is returned. It stays null
            // when no pin or operation was found, since createOperation is then true.
            operation = oldOperation;
        }

        return operation;
    }

    /**
     * Carries a pin over from an old version of a collection to its new version. Returns the new
     * pin operation, or null when the old version had a NONE pin state or when the new version had
     * to be unpinned.
     */
    public Operation pinUpdatedCollectionIfNecessary(final CollectionElement collectionElement,
                                                     final FilteredCollection oldCollection,
                                                     final FilteredCollection newCollection) {
        Operation returnValue = null;

        /**
         * Pin a new version if the old collection has a pin state that is different than NONE
         */
        if (!oldCollection.isPinStateSet(PinState.NONE)) {
            DpsLog.d(DpsLogCategory.PINNING, "Old version of the collection had a pin state set. %s - %s", oldCollection.getEntityId(), oldCollection.getLocalStorageId());

            if (newCollection.isPinnable()) {
                DpsLog.d(DpsLogCategory.PINNING, "New version of the collection is pinnable. Pinning new version. %s - %s", newCollection.getEntityId(), newCollection.getLocalStorageId());
                // The silent flag is derived from the old version's state. Example: an old PINNED
                // collection re-downloads its new version silently, while an old PIN_IN_PROGRESS
                // version stays visible.
                returnValue = pinCollection(collectionElement,
                        newCollection,
                        oldCollection.isPinStateSet(PinState.PIN_IN_PROGRESS_SILENT) || oldCollection.isPinStateSet(PinState.PINNED)); // If the old collection was downloading silently or was fully downloaded, make the download silent.
            } else {
                DpsLog.d(DpsLogCategory.PINNING, "New version of the collection is NOT pinnable. Unpinning old version. newVersion = %s - %s",
                        newCollection.getEntityId(), newCollection.getLocalStorageId());

                // The unpin operation's return value is discarded, so null is returned in this
                // branch too.
                unpinCollection(oldCollection);
            }
        }

        return returnValue;
    }

    /**
     * Cancels and dequeues any pending pin for the collection's entity id, then starts the
     * collection's unpin operation. The operation is returned after resume() is called.
     */
    public Operation unpinCollection(final FilteredCollection collection) {
        DpsLog.i(DpsLogCategory.PINNING, "Requesting collection become unpinned: %s", collection.getId());

        // Only the pending-operation cleanup is synchronized, not the unpin Operation.

        synchronized (this) {
            if (_pendingPinOperationsMap.containsKey(collection.getEntityId())) {
                _pendingPinOperationsMap.get(collection.getEntityId()).cancel();
                // Runs while the lock is still held, so it may call pinCollection to continue with
                // the next stacked collection. Stack removal matches this exact object, while map
                // removal uses the entity id.
                removeCollectionAndBeginNextPinInStack(collection);
            }
        }

        // The unpin runs outside the lock, so its work does not block pin bookkeeping on other
        // threads.
        final Operation op = collection.getOrCreateUnpinOperation();

        op.resume();

        return op;
    }

    /**
     * Unlike unpinCollection, this does not cancel or dequeue pending pin operations. All of that
     * is left to the factory-made operation.
     */
    public Operation unpinAllCollectionVersions(final FilteredCollection collection, boolean isUserInitiated) {
        DpsLog.d(DpsLogCategory.PINNING, "Unpinning requested - for clearing all collections with entityId=%s", collection.getEntityId());

        final Operation op = _operationFactory.createUnpinCollectionOperationList(collection, isUserInitiated);
        op.resume();
        return op;
    }

    public void unpinAllCollections() {
        DpsLog.d(DpsLogCategory.PINNING, "Unpinning requested - for clearing all collections");

        // The stored account info is cleared first. If the process restarts before the background
        // pass finishes, the constructor's preflight check then unpins again.
        _preferenceService.setString("PreflightAccountInfo", null);
        _executor.execute(new Runnable() {
            @Override
            public void run() {

                final List<FilteredCollection> allCollections = _databaseUtils.getCollectionsWithoutPinState(FilteredCollection.PinState.NONE, "lastAccessedTime", null, true);
                for (FilteredCollection collection : allCollections) {
                    // Skips collections whose pin state includes NONE.
                    if (!collection.isPinStateSet(FilteredCollection.PinState.NONE)) {
                        unpinCollection(collection);
                    }
                }

                // In preflight, the current user's id is stored once unpinning is done. On later
                // launches with that value present, the constructor resumes pins instead of
                // clearing them.
                if (MainApplication.isPreflight()) {
                    AdobeAuthUserProfile userProfile = AdobeUXAuthManager.getSharedAuthManager().getUserProfile();
                    if (userProfile != null) {
                        _preferenceService.setString("PreflightAccountInfo", userProfile.getAdobeID());
                    }
                }

            }
        });
    }

    public void unpinNonEntitledCollections() {
        DpsLog.d(DpsLogCategory.PINNING, "Unpinning requested - for clearing collections that are not entitled");

        _executor.execute(new Runnable() {
            @Override
            public void run() {

                // Fetches only collections with a pin state; unentitled collections among them are
                // unpinned one by one through unpinCollection.
                final List<FilteredCollection> allCollections = _databaseUtils.getCollectionsWithoutPinState(FilteredCollection.PinState.NONE, "lastAccessedTime", null, true);
                for (FilteredCollection collection : allCollections) {
                    if (!collection.isEntitled()) {
                        unpinCollection(collection);
                    }
                }

            }
        });
    }

    /**
     * Drops the collection's entity id from the map, even when no stack entry matches. It then
     * removes the first stack entry that is this exact object. If one was removed and the new top
     * still has an operation, it calls pinCollection for that top, which resumes it or replaces it
     * if it failed. Callers already hold the lock, and the synchronized is reentrant.
     */
    private synchronized void removeCollectionAndBeginNextPinInStack(final FilteredCollection collection) {

        _pendingPinOperationsMap.remove(collection.getEntityId());

        boolean foundCollection = false;
        for (int i = 0; i <= _pendingCollectionsStack.size() - 1; ++i) {
            final CollectionToPin currentToPin = _pendingCollectionsStack.get(i);

            if (currentToPin.collection == collection) {
                _pendingCollectionsStack.remove(currentToPin);
                foundCollection = true;
                break;
            }
        }

        if (!_pendingCollectionsStack.isEmpty()) {
            final CollectionToPin nextCollectionToPin = _pendingCollectionsStack.peek();
            final Operation nextOperation = _pendingPinOperationsMap.get(nextCollectionToPin.collection.getEntityId());

            if (nextOperation != null) {
                if ( foundCollection ) {
                    DpsLog.d(DpsLogCategory.PINNING, "Resuming or retrying next pin operation in the stack for collection %s", nextCollectionToPin.collection.getId());
                    // The new top is already on top, so pinCollection pauses nothing. It only
                    // resumes the operation or recreates a failed one.
                    pinCollection(nextCollectionToPin.collectionElement, nextCollectionToPin.collection, nextCollectionToPin.isSilent);
                } else {
                    DpsLog.d(DpsLogCategory.PINNING, "Not resuming next pin operation in the stack because the collection to remove was not found - collection %s", nextCollectionToPin.collection.getId());
                }
            } else {
                DpsLog.w(DpsLogCategory.PINNING, "Next operation in the stack did not match an existing Operation - collection %s", nextCollectionToPin.collection.getId());
            }

        } else {

            // The stack is empty, so network monitoring started in pinCollection is stopped here.
            _networkUtils.stopMonitoringNetworkState(this);

            DpsLog.d(DpsLogCategory.PINNING, "Pin stack is empty. Done downloading pinned collections.");

        }

    }

    public Signal<FilteredCollection> getOperationAddedSignal() {

        return _operationAddedSignal;

    }

    /**
     * Returns the entity's pending operation only if it was created for this exact object. Another
     * version with the same entity id gets null.
     */
    public synchronized PinCollectionOperationList getPinOperation( FilteredCollection collection ) {

        PinCollectionOperationList operation = _pendingPinOperationsMap.get( collection.getEntityId() );
        if ( operation != null && operation.getCollection() != collection ) {
            operation = null;
        }

        return operation;

    }

    /**
     * Returns null when the stack is empty or when the top entry is silent. Entries below a silent
     * top are not searched.
     */
    public synchronized CollectionToPin getTopPinCollection() {
        CollectionToPin returnVal = null;

        if (!_pendingCollectionsStack.isEmpty()) {
            returnVal = _pendingCollectionsStack.peek();

            if(returnVal.isSilent) {
                returnVal = null;
            }
        }

        return returnVal;
    }

    /**
     * Gives callers a copy they can iterate without holding the lock. The copy is shallow, so
     * entries are shared, and silent entries are removed while the original keeps its order.
     */
    synchronized Stack<CollectionToPin> getPendingCollectionsClone() {
        @SuppressWarnings("unchecked")
        Stack<CollectionToPin> pendingCollections = (Stack<CollectionToPin>) _pendingCollectionsStack.clone();
        Iterator<CollectionToPin> iter = pendingCollections.iterator();

        while (iter.hasNext()) {
            if(iter.next().isSilent) {
                iter.remove();
            }
        }

        return pendingCollections;
    }

    /**
     * Only a failed top operation is retried: pinCollection finds it on top and creates and starts
     * a replacement. Paused or active operations are left alone.
     */
    private synchronized void retryPinningIfNecessary() {

        if ( !_pendingCollectionsStack.isEmpty() ) {

            final CollectionToPin nextCollectionToPin = _pendingCollectionsStack.peek();
            final Operation nextOperation = _pendingPinOperationsMap.get(nextCollectionToPin.collection.getEntityId());

            if ( nextOperation != null && nextOperation.getState() == OperationState.FAILED ) {

                pinCollection(nextCollectionToPin.collectionElement, nextCollectionToPin.collection, nextCollectionToPin.isSilent);

            }

        }
    }

    /**
     * Pinned collections, including those pinned with an error, report 1. A collection with no
     * matching operation, or with no progress yet, reports 0. Otherwise the value is the
     * operation's getProgressPercent.
     */
    public double getDownloadPercent(final FilteredCollection collection) {
        double progress = 0d;

        if (collection.isPinStateSet(PinState.PINNED) || collection.isPinStateSet(PinState.PINNED_WITH_ERROR)) {
            progress = 1d;
        } else {
            final PinCollectionOperationList pinOperation = getPinOperation(collection);
            final OperationProgress progressObject = pinOperation != null ? pinOperation.getProgress() : null;

            if (progressObject != null) {
                progress = progressObject.getProgressPercent();
            }
        }

        return progress;
    }

    /**
     * Maps pin state and the exact-object operation to a UI state. Pinned states give
     * DOWNLOAD_COMPLETE. An operation gives active or paused. An in-progress pin state with no
     * operation, such as after a restart before resuming, gives DOWNLOAD_PAUSED.
     */
    public PinProgressState getProgressState(final FilteredCollection collection) {
        PinProgressState progressState = PinProgressState.NONE;
        final boolean isCollectionPinVersion =
                collection.isPinStateSet(PinState.PINNED) || collection.isPinStateSet(PinState.PINNED_WITH_ERROR);

        if (isCollectionPinVersion) {
            progressState = PinProgressState.DOWNLOAD_COMPLETE;

        } else {
            final Operation operation = getPinOperation(collection);

            if (operation != null) {
                final OperationState state = operation.getState();

                // COMPLETED still reads as active until the removed handler drops the operation.
                // The switch has no default, so any other state leaves NONE.
                switch(state) {
                    case ACTIVE:
                    case COMPLETED:
                        progressState = PinProgressState.DOWNLOAD_ACTIVE;
                        break;

                    case CANCELLED:
                    case FAILED:
                    case INITIALIZED:
                    case PAUSED: {
                        progressState = PinProgressState.DOWNLOAD_PAUSED;
                    }
                }
            }

            if (progressState == PinProgressState.NONE) {
                final boolean isDownloadInProgress =
                        collection.isPinStateSet(PinState.PIN_IN_PROGRESS) ||
                                collection.isPinStateSet(PinState.PIN_IN_PROGRESS_SILENT);

                if (isDownloadInProgress) {
                    DpsLog.w(DpsLogCategory.PINNING,
                            "Collection download is in progress for a collection that the PinManager has not created an operation for. %s", collection.getEntityId());
                    progressState = PinProgressState.DOWNLOAD_PAUSED;
                }
            }
        }

        return progressState;
    }

    /**
     * A null entity id means every entity, in the database query and in the stack filter alike.
     */
    public Set<FilteredCollection> getCollectionsThatCanBeUnpinned() {
        return getCollectionVersionsThatCanBeUnpinned(null);
    }

    public Set<FilteredCollection> getCollectionVersionsThatCanBeUnpinned(final String entityId) {
        // The database query runs outside the lock. Stacked collections are added after it so that
        // pins not yet persisted with a state are included too.
        final Set<FilteredCollection> unpinnableCollections =
                new HashSet<>(_databaseUtils.getCollectionsWithoutPinState(FilteredCollection.PinState.NONE, "lastAccessedTime", entityId, true));

        DpsLog.d(DpsLogCategory.PINNING, "Found %d database collections that can be unpinned. entityId=%s", unpinnableCollections.size(), entityId);

        synchronized (this) {
            for (CollectionToPin currentToPin : _pendingCollectionsStack) {

                // The set uses FilteredCollection equality, so a stack entry equal to a database
                // result is not added twice. Only actual additions are logged.
                if ((entityId == null || entityId.equals(currentToPin.collection.getEntityId())) && unpinnableCollections.add(currentToPin.collection)) {
                    DpsLog.d(DpsLogCategory.PINNING, "Added PinManager collection that can be unpinned. id=%s", currentToPin.collection.getId());
                }
            }
        }

        DpsLog.d(DpsLogCategory.PINNING, "Found %d total collections that can be unpinned. entityId=%s", unpinnableCollections.size(), entityId);

        return unpinnableCollections;
    }
}
