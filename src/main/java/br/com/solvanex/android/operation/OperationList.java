/*
 * Runs a list of child operations one after another as a single pausable, cancelable operation,
 * and passes each child's state to listeners and its progress up as this list's own. doWork gets
 * the items, skips the ones with nothing to do, submits each remaining one, and publishes it as
 * the current child under the object lock. It then waits for that child to finish and detaches
 * from it. cancel, pause and resume act on the list first and then on the current child under that
 * same lock. A failed child ends the list only when its item treats the failure as terminal.
 */
package br.com.solvanex.android.operation;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.signal.Signal;

import java.util.WeakHashMap;
import java.util.concurrent.CancellationException;

public abstract class OperationList extends Operation<OperationProgress> {
    /**
     * Child being waited on, or null between children; written under the object lock so cancel,
     * pause and resume reach whichever child is live.
     */
    private Operation<OperationProgress> _currentOperation = null;

    /**
     * Keys are held weakly, so an entry drops once its key is no longer strongly reachable;
     * guarded by its own monitor, separate from the object lock.
     */
    private final WeakHashMap<Object, OperationChildItemListener> _listeners = new WeakHashMap<Object, OperationChildItemListener>();

    /**
     * Relays a child's state to every listener; also called once right after attaching, so
     * listeners learn the state the child already had.
     */
    private final Signal.Handler<Operation<OperationProgress>> _stateChangeHandler = new Signal.Handler<Operation<OperationProgress>>() {
        @Override
        public void onDispatch(Operation<OperationProgress> operation) {
            OperationState state = operation.getState();

            synchronized (_listeners) {
                for (OperationChildItemListener listener : _listeners.values()) {
                    listener.onOperationChildItemStateChange(operation, state);
                }
            }
        }
    };

    /**
     * Mirrors child progress as this list's progress; a null argument clears it, as done after
     * each child ends.
     */
    private final Signal.Handler<Operation<OperationProgress>> _progressChangeHandler = new Signal.Handler<Operation<OperationProgress>>() {
        @Override
        public void onDispatch(Operation<OperationProgress> data) {
            updateProgress(data == null ? null : data.getProgress());
        }
    };

    public OperationList() {
        super(false);

        _isPausable = true;
        _isCancelable = true;
    }

    /**
     * Read once per doWork run; null entries are skipped.
     */
    protected abstract OperationListItem[] getItems();

    /**
     * An equal key replaces the earlier listener; if a child is running, the new listener is told
     * its current state at once, outside both locks.
     */
    public void addOperationChildItemListener(Object key, OperationChildItemListener listener) {
        synchronized (_listeners) {
            _listeners.put(key, listener);
        }

        Operation<OperationProgress> operation;
        synchronized (this) {
            operation = _currentOperation;
        }

        if (operation != null) {
            listener.onOperationChildItemStateChange(operation, operation.getState());
        }
    }

    public void removeOperationChildItemListener(Object key) {
        synchronized (_listeners) {
            _listeners.remove(key);
        }
    }

    public abstract class OperationListItem {
        /**
         * May return null, in which case the item is treated as done without waiting.
         */
        public abstract Operation<OperationProgress> submitOperation() throws Exception;

        public abstract boolean needsToPerformOperation();

        /**
         * By default any failure stops the whole list.
         */
        public boolean isFailureTerminal() {
            return true;
        }

        /**
         * Called for every failed child before the terminal check; an exception thrown here
         * propagates out of doWork.
         */
        public void onFailure(Operation op) throws Exception {
        }
    }

    @Override
    public boolean cancel() {
        boolean success = false;
        if (super.cancel()) {
            success = true;

            synchronized (this) {
                if (_currentOperation != null) {
                    _currentOperation.cancel();
                }
            }
        }

        return success;
    }

    @Override
    public boolean pause() {
        boolean success = false;
        if (super.pause()) {
            success = true;

            synchronized (this) {
                if (_currentOperation != null) {
                    _currentOperation.pause();
                }
            }
        }

        return success;
    }

    @Override
    public boolean resume() {
        boolean success = false;
        if (super.resume()) {
            success = true;

            synchronized (this) {
                if (_currentOperation != null) {
                    _currentOperation.resume();
                }
            }
        }

        return success;
    }

    @Override
    public void doWork() throws Throwable {
        OperationListItem[] items = getItems();
        for (OperationListItem item : items) {
            // Skip items that have nothing to do
            if (item == null || !item.needsToPerformOperation()) {
                continue;
            }

            checkForInterruption();

            Operation<OperationProgress> op = item.submitOperation();

            // We need to synchronize on this object because it's the object that
            // gets locked on in cancel(), pause() and resume()
            synchronized (this) {
                try {
                    // Re-check under the lock: a cancel that ran after the submit is caught here,
                    // and the just-submitted child is cancelled rather than left running.
                    checkForInterruption();
                } catch (CancellationException ex) {
                    if (op != null) {
                        op.cancel();
                    }
                    throw ex;
                }

                _currentOperation = op;
            }

            if (_currentOperation != null) {
                _currentOperation.getStateChangeSignal().add(_stateChangeHandler);
                // Immediate dispatch after attaching, so progress and state already reached by the
                // child are not missed.
                _stateChangeHandler.onDispatch(_currentOperation);
                _currentOperation.getProgressSignal().add(_progressChangeHandler);
                _progressChangeHandler.onDispatch(_currentOperation);

                _currentOperation.waitForCompletion();

                _currentOperation.getStateChangeSignal().remove(_stateChangeHandler);
                _currentOperation.getProgressSignal().remove(_progressChangeHandler);

                _progressChangeHandler.onDispatch(null);

                // Cleared under the lock so later cancel, pause or resume calls leave the finished
                // child alone.
                synchronized (this) {
                    _currentOperation = null;
                }

                // Only FAILED is handled; a cancelled child does not stop the list here.
                if (op.getState() == OperationState.FAILED) {
                    item.onFailure(op);

                    if (item.isFailureTerminal()) {
                        if (op.getThrowable() != null) {
                            // The child's own throwable is rethrown when present; otherwise the
                            // list logs and marks itself FAILED.
                            throw op.getThrowable();
                        }

                        DpsLog.e(DpsLogCategory.OPERATIONS, "Operation failed %s", op);
                        setState(OperationState.FAILED);
                        return;
                    }
                }
            }
        }
    }
}
