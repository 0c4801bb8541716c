package br.com.solvanex.android.operation;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.utils.TimeUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.TaskQueue;
import br.com.solvanex.android.utils.concurrent.TaskScheduler;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * OperationTaskQueue
 * <p/>
 * Queue with Operation throttling capabilities. Operations can be created immediately or queued for later execution.
 * Adding operations to the queue for later execution will deduplicate multiple requests using the specified task keys.
 */
class OperationTaskQueue implements TaskQueue<OperationTaskQueueItem> {

    private final TaskScheduler<OperationTaskQueueItem> _scheduler;
    /**
     * Holds every key with a queued, running or just-created item, until its removed handler fires
     * or the request is cancelled.
     */
    private final Map<Object, OperationTaskQueueItem> _pendingOperations;

    private final LinkedList<OperationTaskQueueItem> _inactiveOperationQueue;
    /**
     * Null when the task type does not retry failures, so every use is guarded by
     * isRetryNonTerminalFailuresEnabled().
     */
    private final LinkedList<OperationTaskQueueItem> _failedRetryOperationQueue;

    /**
     * Ordered by start time with unstarted items last, so expired throttles can be popped from the
     * head.
     */
    private final PriorityQueue<OperationTaskQueueItem> _throttledQueue;
    private final Map<Object, OperationTaskQueueItem> _throttledObjects;
    private final boolean _isThrottlingEnabled;
    private final OperationTaskType _taskType;

    private final TimeUtils _timeUtils;

    /**
     * @param taskType  Task type, used for logging, throttling and retry settings.
     * @param scheduler The executor to use to execute the operation tasks.
     */
    OperationTaskQueue(final OperationTaskType taskType, BackgroundExecutor scheduler, final TimeUtils timeUtils) {
        _pendingOperations = new HashMap<>();
        _inactiveOperationQueue = new LinkedList<>();
        _throttledQueue = new PriorityQueue<>();
        _throttledObjects = new HashMap<>();
        _taskType = taskType;
        // A zero duration turns throttling off entirely, as for DYNAMIC_BANNER_DOWNLOAD.
        _isThrottlingEnabled = _taskType.getThrottleDurationNs() > 0;
        _scheduler = new TaskScheduler<>(scheduler, this, 1);
        _timeUtils = timeUtils;
        // The retry queue exists only for task types that retry non-terminal failures.
        _failedRetryOperationQueue = taskType.isRetryNonTerminalFailuresEnabled() ? new LinkedList<OperationTaskQueueItem>() : null;
    }

    @Override
    public synchronized boolean add(OperationTaskQueueItem item) {
        // The scheduler takes items back out through poll() in insertion order.
        return _inactiveOperationQueue.add(item);
    }

    @Override
    public synchronized OperationTaskQueueItem poll() {
        return _inactiveOperationQueue.isEmpty() ? null : _inactiveOperationQueue.removeFirst();
    }

    public void pause() {
        _scheduler.pause();
    }

    public void resume() {
        _scheduler.resume();
    }

    /**
     * Retrieves an existing operation for the given key if one is in progress, or creates a new Operation for the given key.
     *
     * @param operationCreator       Operation creator.
     * @param createOperationImmediately If the operation should be created immediately or put on the queue as a background task.
     * @return The operation created, or null if the operation was queued for background execution or is being throttled.
     */
    public Operation requestOperation(final Object key, final OperationCreator operationCreator, final boolean createOperationImmediately) {
        DpsLog.v(DpsLogCategory.OPERATIONS, "Requested operation. immediate=%b, %s:\"%s\"", createOperationImmediately, _taskType, operationCreator.getStringForLogging());
        final OperationTaskQueueItem task;

        synchronized (this) {
            // Check if an operation has already been queued for the given task key
            if (_pendingOperations.containsKey(key)) {
                DpsLog.v(DpsLogCategory.OPERATIONS, "Queue item is pending. Not creating a new one. %s:\"%s\"", _taskType, operationCreator.getStringForLogging());

                // Return the queued operation if an immediate operation was requested
                final OperationTaskQueueItem foundItem = createOperationImmediately ? _pendingOperations.get(key) : null;

                // If the request was for an immediate operation and there is a queued operation that has not been executed
                // yet then we need to remove the queued operation from the inactive queue
                if (foundItem != null && _inactiveOperationQueue.remove(foundItem)) {
                    DpsLog.v(DpsLogCategory.OPERATIONS, "Queue item has not been started. Removing item from inactive queue before we return an immediate operation. %s:\"%s\"", _taskType, operationCreator.getStringForLogging());
                }

                // An immediate request gets the existing operation, created on first use. A
                // background request returns null because the key is already queued.
                return foundItem == null ? null : foundItem.getOperation();
            } else if (isOperationBeingThrottled(key)) {

                // Both values are nanoseconds. For example, with a duration of 70,000,000,000 and
                // 45,000,000,000 elapsed, 25,000,000,000 remain and the log shows 25.
                final long nanosUntilUnthrottled = _taskType.getThrottleDurationNs() - (_timeUtils.getElapsedRealtimeNanos() - _throttledObjects.get(key).startTimeNs);
                final long secondsToUnthrottle = nanosUntilUnthrottled == 0 ? 0 : nanosUntilUnthrottled / 1000000000;
                DpsLog.v(DpsLogCategory.OPERATIONS, "Ignoring Operation request. Operation is being throttled for %d more seconds. %s:\"%s\"", secondsToUnthrottle, _taskType, operationCreator.getStringForLogging());
                return null;
            } else {
                // No operation has been queued under the given task key yet so lets add one
                final OperationTaskQueueItem[] ownItem = new OperationTaskQueueItem[1];
                task = new OperationTaskQueueItem(key, operationCreator, new Signal.Handler<Operation>() {
                    @Override
                    public void onDispatch(final Operation signalExtra) {
                        // The operation has been removed from the operation queue; unless it ended in a
                        // non-completed state, we can clear the pending operation for the key
                        if (signalExtra == null || signalExtra.getState() == OperationState.COMPLETED) {
                            synchronized (OperationTaskQueue.this) {
                                if (_pendingOperations.get(key) == ownItem[0]) {
                                    _pendingOperations.remove(key);
                                }
                                DpsLog.v(DpsLogCategory.OPERATIONS, "Completed operation. %s:\"%s\"", _taskType, operationCreator.getStringForLogging());
                            }
                        } else {
                            // Clear the pending and inactive entries for the key, queue failed items for retry
                            // and release the throttle so the operation can be requested again
                            final OperationState operationState = signalExtra.getState();
                            synchronized (OperationTaskQueue.this) {
                                if (_pendingOperations.containsKey(key) && _pendingOperations.get(key) == ownItem[0]) {
                                    final OperationTaskQueueItem queueItem = _pendingOperations.remove(key);
                                    if (queueItem != null) {
                                        _inactiveOperationQueue.remove(queueItem);
                                        // Only FAILED items are kept for retry. Other
                                        // non-completed states just free the key.
                                        if (operationState == OperationState.FAILED && _taskType.isRetryNonTerminalFailuresEnabled()) {
                                            _failedRetryOperationQueue.add(queueItem);
                                        }
                                    }

                                    // Releasing the throttle lets a failed key be requested again
                                    // at once instead of waiting out the duration.
                                    if (_isThrottlingEnabled) {
                                        _throttledQueue.remove(queueItem);
                                        _throttledObjects.remove(key);
                                    }
                                }
                                DpsLog.v(DpsLogCategory.OPERATIONS, "Operation completed with status %s. %s:\"%s\"", operationState, _taskType, operationCreator.getStringForLogging());
                            }
                        }
                    }
                }, _timeUtils) {
                    @Override
                    void onStartTimeChanged() {
                        // PriorityQueue does not reorder an element whose start time changed, so
                        // the item is removed and offered again.
                        if (_isThrottlingEnabled) {
                            synchronized (OperationTaskQueue.this) {
                                _throttledQueue.remove(this);
                                _throttledQueue.offer(this);
                            }
                        }
                    }
                };

                // The key is registered before scheduling, so a second request for it finds the
                // pending entry rather than queuing a duplicate.
                ownItem[0] = task;
                _pendingOperations.put(key, task);
                if (_isThrottlingEnabled) {
                    _throttledQueue.offer(task);
                    _throttledObjects.put(key, task);
                }
            }
        }

        // This runs outside the queue lock. getOperation() runs the creator and then re-enters
        // this lock through onStartTimeChanged().
        Operation newOperation = null;

        if (createOperationImmediately) {
            newOperation = task.getOperation();
        } else {
            _scheduler.schedule(task);
        }

        return newOperation;
    }

    /**
     * Cancels a queued operation request for the given key.
     *
     * @param key The task key of the operation request.
     */
    public synchronized void cancelOperation(final Object key) {
        // It is possible that a queued task may be for an element that is in the process of updating.

        if (_pendingOperations.containsKey(key)) {
            final OperationTaskQueueItem queueItem = _pendingOperations.remove(key); // The entire callback handler gets synchronized so its ok to do this for now.
            if (queueItem != null) {
                DpsLog.d(DpsLogCategory.OPERATIONS, "Cancelling operation request for %s:\"%s\"", _taskType, queueItem.builder.getStringForLogging());

                _inactiveOperationQueue.remove(queueItem);

                // If this operation type retries old items, then it needs to be removed from that queue.
                if (_taskType.isRetryNonTerminalFailuresEnabled()) {
                    _failedRetryOperationQueue.remove(queueItem);
                }

                // If this operation is throttled and hasn't been started yet, it must be removed from the throttling queue so that
                // if it was cancelled it can be added again.
                if (_isThrottlingEnabled && queueItem.startTimeNs == -1) {
                    _throttledQueue.remove(queueItem);
                    _throttledObjects.remove(key);
                }
            }
        }
    }

    /**
     * Expired throttles are purged first, so a key whose duration has passed is reported as free.
     */
    private synchronized boolean isOperationBeingThrottled(final Object key) {

        if (_isThrottlingEnabled) {
            cleanupThrottleQueue();
            if (_throttledObjects.containsKey(key)) {
                return true;
            }
        }

        return false;
    }

    private synchronized void cleanupThrottleQueue() {

        while (!_throttledQueue.isEmpty()) {
            final OperationTaskQueueItem peek = _throttledQueue.peek();

            // Operation has not started yet so there's nothing to remove
            if (peek.startTimeNs == -1) {
                // Unstarted items sort after all started ones, so an unstarted head means nothing
                // behind it has expired.
                break;
            } else {
                final long timeSinceLastOperation = _timeUtils.getElapsedRealtimeNanos() - peek.startTimeNs;

                // The comparison is strict. With a 10,000,000,000 ns duration, a key created
                // exactly 10 s ago is still throttled.
                if (timeSinceLastOperation > _taskType.getThrottleDurationNs()) {
                    // Don't prevent future operations since the throttle duration has elapsed
                    DpsLog.v(DpsLogCategory.OPERATIONS, "Duration since last operation %d is greater than throttle duration %d. No longer preventing operation %s:\"%s\"", timeSinceLastOperation, _taskType.getThrottleDurationNs(), _taskType, peek.builder.getStringForLogging());
                    _throttledQueue.poll();
                    _throttledObjects.remove(peek.key);
                } else {
                    // Nothing past this point should be removed since the queue is sorted and this operation has not been throttled long enough
                    break;
                }
            }
        }
    }

    public OperationTaskType getOperationTaskType() {
        return _taskType;
    }

    /**
     * Failed items are copied and cleared under the lock, then requested again as background tasks
     * outside it.
     */
    void retryFailedOperationsIfNecessary() {
        if (_taskType.isRetryNonTerminalFailuresEnabled()) {
            final LinkedList<OperationTaskQueueItem> operationsToRetry;

            synchronized (this) {
                DpsLog.d(DpsLogCategory.OPERATIONS, "Retrying %d operations of type %s", _failedRetryOperationQueue.size(), _taskType);
                operationsToRetry = new LinkedList<>(_failedRetryOperationQueue);
                _failedRetryOperationQueue.clear();
            }

            for (final OperationTaskQueueItem task : operationsToRetry) {
                // A key that is already pending or throttled gets null here and is not kept for a
                // later retry.
                requestOperation(task.key, task.builder, false);
            }
        }
    }
}
