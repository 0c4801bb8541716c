package br.com.solvanex.android.operation;

import android.app.Activity;
import android.net.NetworkInfo;

import br.com.solvanex.android.collectionview.CollectionActivity;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.collection.SignalingHashMap;
import br.com.solvanex.android.utils.ActivityLifecycleService;
import br.com.solvanex.android.utils.NetworkUtils;
import br.com.solvanex.android.utils.TimeUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Process-wide registry of running operations by ID. It keeps one task queue per OperationTaskType
 * and a set of blockers that pause the low-priority queues.
 */
@Singleton
public class OperationManager {
    private ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();

    private Lock _readLock = _lock.readLock();
    private Lock _writeLock = _lock.writeLock();

    /**
     * Guarded by _lock: written under the write lock in registerOperation and operationComplete.
     */
    private SignalingHashMap<String, Operation<?>> _currentOperations = new SignalingHashMap<String, Operation<?>>();
    /**
     * Always holds one ID request already started on the executor, so the next ID is usually ready
     * when asked for.
     */
    private FutureTask<String> _uuidRequest = null;
    private Callable<String> _uuidCallable = new Callable<String>() {
        @Override
        public String call() throws Exception {
            // IDs look like "Native-" followed by a random UUID string, for example "Native-" plus
            // 36 characters.
            return "Native-" + UUID.randomUUID();
        }
    };

    private final Map<OperationTaskType, OperationTaskQueue> _taskQueues = new HashMap<OperationTaskType, OperationTaskQueue>();
    private final Set<Object> _operationBlockers = new HashSet<Object>();

    private final BackgroundExecutor _executor;

    @Inject
    public OperationManager(BackgroundExecutor executor, NetworkUtils networkUtils, ActivityLifecycleService activityLifecycleService, TimeUtils timeUtils) {
        _executor = executor;

        // Queue up the first Operation ID so that we have one lined up when
        // we need it
        _uuidRequest = new FutureTask<String>(_uuidCallable);
        _executor.execute(_uuidRequest);

        networkUtils.getNetworkChangedSignal().add(_networkChangedHandler);
        activityLifecycleService.getActivityResumedSignal().add(_activityResumedHandler);

        // Every enum value gets a queue, so the lookups in requestOperation and cancelOperation
        // always find one.
        for (OperationTaskType type : OperationTaskType.values()) {
            _taskQueues.put(type, new OperationTaskQueue(type, executor, timeUtils));
        }
    }

    void registerOperation(Operation<?> operation) {
        _writeLock.lock();
        try {
            // Only operations without an ID get a generated one. A preset ID is kept, and
            // registering the same ID again replaces the earlier entry.
            if (operation.getId() == null) {
                try {
                    operation.setId(generateOperationId());
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    DpsLog.e(DpsLogCategory.OPERATIONS, ex, "Unexpected InterruptionException when generating Operation ID");
                } catch (ExecutionException ex) {
                    DpsLog.e(DpsLogCategory.OPERATIONS, ex, "Unexpected ExecutionException when generating Operation ID");
                }
                if (operation.getId() == null) {
                    operation.setId("Native-" + UUID.randomUUID());
                }
            }

            _currentOperations.put(operation.getId(), operation);
        } finally {
            _writeLock.unlock();
        }
    }

    void operationComplete(Operation<?> operation) {
        _writeLock.lock();
        try {
            _currentOperations.remove(operation.getId());
        } finally {
            _writeLock.unlock();
        }
    }

    /**
     * Returns the pending ID and always starts the next request, even when get() throws. It is
     * only called under the write lock, which serializes the swap of _uuidRequest.
     */
    private String generateOperationId() throws InterruptedException, ExecutionException {
        try {
            return _uuidRequest.get();
        } finally {
            _uuidRequest = new FutureTask<String>(_uuidCallable);
            _executor.execute(_uuidRequest);
        }
    }

    public Operation requestOperation(OperationTaskType operationTaskType, Object operationKey,
                                      OperationCreator operationCreator, boolean createOperationImmediately) {
        // A disabled type yields null without touching any queue, so callers must handle null.
        if (!operationTaskType.isEnabled()) {
            return null;
        }

        OperationTaskQueue taskQueue;
        // Locks on this, the same monitor used by the blocker methods.
        synchronized (this) {
            taskQueue = _taskQueues.get(operationTaskType);
        }

        return taskQueue.requestOperation(operationKey, operationCreator, createOperationImmediately);
    }

    public void cancelOperation(OperationTaskType operationTaskType, Object operationKey) {
        OperationTaskQueue taskQueue;
        synchronized (this) {
            taskQueue = _taskQueues.get(operationTaskType);
        }

        taskQueue.cancelOperation(operationKey);
    }

    /**
     * Adds an object to a set of operation blockers. While at least one
     * blocker is present, the low-priority task queues are paused.
     *
     * @param operationBlocker The object that's blocking the operations. This
     *                         can be anything you want, but keep in mind that having two
     *                         equal objects is the same as having just one.
     */
    public void registerBlockerOnLowPriorityOperations(Object operationBlocker) {
        synchronized (this) {
            // Only the first blocker pauses the queues. Adding an equal object again changes
            // nothing.
            if (_operationBlockers.add(operationBlocker) && _operationBlockers.size() == 1) {
                DpsLog.d(DpsLogCategory.OPERATIONS, "We have an operation blocker. Preventing new low-priority operations from being started.");
                for (OperationTaskQueue taskQueue : _taskQueues.values()) {
                    if (taskQueue.getOperationTaskType().isLowPriority()) {
                        taskQueue.pause();
                    }
                }
            }
        }
    }

    /**
     * Removes an object that's been marked as an operation blocker. If there
     * are no objects acting as operation blockers any more, then
     * low-priority operations are allowed to start. Otherwise, they will be
     * prevented from starting.
     *
     * @param operationBlocker An operation blocker
     * @see #registerBlockerOnLowPriorityOperations(Object)
     */
    public void unregisterBlockerOnLowPriorityOperations(Object operationBlocker) {
        synchronized (this) {
            // Queues resume only when the last blocker is removed. Removing an unknown blocker
            // does nothing.
            if (_operationBlockers.remove(operationBlocker) && _operationBlockers.isEmpty()) {
                DpsLog.d(DpsLogCategory.OPERATIONS, "All operation blockers have been removed. No longer preventing low-priority operations from starting.");
                for (OperationTaskQueue taskQueue : _taskQueues.values()) {
                    if (taskQueue.getOperationTaskType().isLowPriority()) {
                        taskQueue.resume();
                    }
                }
            }
        }
    }

    /**
     * Called from signal handlers, on whatever thread dispatches those signals.
     */
    private void retryFailedOperationsIfNecessary() {
        for (OperationTaskQueue taskQueue : _taskQueues.values()) {
            taskQueue.retryFailedOperationsIfNecessary();
        }
    }

    /**
     * We monitor changes to the network state for the express purpose of
     * figuring out if we've just gotten a connection again. If we have, we
     * retry any failed operations.
     */
    private final Signal.Handler<PropertyChange<NetworkUtils>> _networkChangedHandler = new Signal.Handler<PropertyChange<NetworkUtils>>() {
        @Override
        public void onDispatch(PropertyChange<NetworkUtils> propertyChange) {
            NetworkInfo oldValue = (NetworkInfo) propertyChange.getOldValue();
            NetworkInfo newValue = (NetworkInfo) propertyChange.getNewValue();

            // Was it online before?
            boolean wasOnline = oldValue != null && oldValue.isConnected();
            // Is it online now?
            boolean isOnline = newValue != null && newValue.isConnected();

            // Only an offline-to-online transition retries. Switching between two connected
            // networks does not.
            if (!wasOnline && isOnline) {
                DpsLog.d(DpsLogCategory.OPERATIONS, "We're back online. Retrying operations if necessary.");

                retryFailedOperationsIfNecessary();
            }
        }
    };

    /**
     * We listen to when a CollectionActivity has been resumed, and at that time
     * we retry any failed Operations.
     */
    private final Signal.Handler<Activity> _activityResumedHandler = new Signal.Handler<Activity>() {
        @Override
        public void onDispatch(Activity data) {
            if (data instanceof CollectionActivity) {
                DpsLog.d(DpsLogCategory.OPERATIONS, "Activity resumed. Retrying operations if necessary.");
                retryFailedOperationsIfNecessary();
            }
        }
    };
}
