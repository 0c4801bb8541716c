/*
 * Wraps one keyed request so its Operation is built lazily, at most once, by whichever comes
 * first: run() or a direct getOperation() call. Building the operation stamps startTimeNs and
 * calls onStartTimeChanged so the owner can reorder the item. It then hooks the owner's removal
 * handler onto the operation, or fires that handler at once with null when the creator returns
 * nothing. compareTo puts started items in start-time order ahead of unstarted ones.
 */
package br.com.solvanex.android.operation;

import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.utils.TimeUtils;

/**
 * OperationTaskQueueItem
 *
 * An operation task queue item that wraps an Operation and the OperationCreator.
 */
abstract class OperationTaskQueueItem implements Comparable<OperationTaskQueueItem>, Runnable {
    public final Object key;
    public final OperationCreator builder;
    private final Signal.Handler<Operation> _removedHandler;
    private final TimeUtils _timeUtils;
    /**
     * -1 means the operation has not been built yet. It is volatile because the owning queue reads
     * it without taking this item's lock.
     */
    volatile long startTimeNs = -1;
    private Operation _operation = null;
    private boolean _operationCreated = false;

    OperationTaskQueueItem(final Object keyInput, final OperationCreator operationCreator, final Signal.Handler<Operation> removedHandler, final TimeUtils timeUtils) {
        key = keyInput;
        builder = operationCreator;
        _removedHandler = removedHandler;
        _timeUtils = timeUtils;
    }

    abstract void onStartTimeChanged();

    /**
     * The created flag, not a null check, guards re-creation. A creator that returned null is
     * never called again, and later calls return null.
     */
    public Operation getOperation() {
        Operation result = null;

        synchronized (this) {
            if (_operationCreated) {
                return _operation;
            }

            _operation = builder.create();
            _operationCreated = true;
        }

        startTimeNs = _timeUtils.getElapsedRealtimeNanos();
        onStartTimeChanged();

        if (_operation == null) {
            // With no operation to watch, removal is signalled now with null, which the owner's
            // handler treats like a completed operation.
            _removedHandler.onDispatch(null);
        } else {
            _operation.getRemovedSignal().add(_removedHandler);
            result = _operation;
        }
        return result;
    }

    @Override
    public void run() {
        final Operation operation = getOperation();
        if (operation != null) {
            operation.run();
        }
    }

    /**
     * Example: start times 5 and 9 give -1, 9 and -1 give -1, and -1 and 9 give 1. A priority
     * queue therefore yields the oldest started item first and unstarted items last. A null
     * argument compares as 1.
     */
    @Override
    public int compareTo(final OperationTaskQueueItem another) {
        int result = 1;
        if(another != null) {
            if(startTimeNs == another.startTimeNs) {
                result = 0;
            } else if(startTimeNs == -1) {
                result = 1;
            } else if(another.startTimeNs == -1) {
                result = -1;
            } else {
                result = startTimeNs >= another.startTimeNs ? 1 : -1;
            }
        }
        return result;
    }
}
