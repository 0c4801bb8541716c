package br.com.solvanex.android.operation;

import br.com.solvanex.android.ViewerExceptionCode;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.operation.exceptions.OperationException;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.ModificationKey;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

import javax.inject.Inject;

/**
 * Base of every unit of background work (download, refresh, update check, pin, purge, sign-in...).
 * <p/>
 * Lifecycle: INITIALIZED, then ACTIVE while doWork runs (PAUSED in between if paused), ending in
 * COMPLETED, FAILED or CANCELLED. The workDone signal fires when doWork ends, the removed signal
 * fires last, once the owner and the OperationManager have been told and the terminal state is
 * set. T is the progress type.
 */
public abstract class Operation<T> implements Runnable {
    /**
     * Thrown when start() is called on an operation that was already started or run.
     */
    public static class DoubleStartException extends Exception {
        private static final long serialVersionUID = 1L;

        public DoubleStartException(String message) {
            super(message);
        }
    }

    /**
     * The operation whose doWork runs on the current thread. Operations built from inside it take
     * its ID, so the owner accepts a nested state-changing operation of the same job.
     */
    private static final ThreadLocal<Operation<?>> _runningOperation = new ThreadLocal<Operation<?>>();

    /**
     * Protected rather than package-private because subclasses in other packages use it directly.
     */
    @Inject protected OperationManager _operationManager;
    @Inject SignalFactory _signalFactory;
    @Inject BackgroundExecutor _defaultExecutor;

    protected ModificationKey _key = null;
    protected boolean _isCancelable = false;
    protected boolean _isPausable = false;
    protected OperationOwner _owner = null;

    private final boolean _isStateChanging;
    private final Object _stateLock = new Object();

    private volatile String _id = null;
    private volatile OperationState _state = OperationState.INITIALIZED;
    private volatile Throwable _throwable = null;
    private volatile T _progress = null;

    /** start(), resume() or run() was called. Guarded by _stateLock. */
    private boolean _started = false;
    /** run() has begun, or cancel() ended the operation before it ran. Guarded by _stateLock. */
    private boolean _ran = false;
    /** The completion steps have run. Guarded by _stateLock. */
    private boolean _finished = false;
    /** Guarded by _stateLock. */
    private boolean _registeredWithOwner = false;

    private SignalFactory.SignalImpl<Operation<T>> _stateChangeSignal;
    private SignalFactory.SignalImpl<Operation<T>> _progressSignal;
    private SignalFactory.SignalImpl<Operation<T>> _workDoneSignal;
    private SignalFactory.SignalImpl<Operation<T>> _removedSignal;

    protected Operation(boolean isStateChanging) {
        _isStateChanging = isStateChanging;
    }

    /**
     * Called by OperationFactory after members injection: creates the signals and gives the
     * operation its ID (inherited from the operation running on this thread, if any).
     */
    public void postConstruct() {
        _stateChangeSignal = _signalFactory.createSignal();
        _progressSignal = _signalFactory.createSignal();
        _workDoneSignal = _signalFactory.createSignal();
        _removedSignal = _signalFactory.createSignal();

        Operation<?> parent = _runningOperation.get();
        if (parent != null && _id == null) {
            _id = parent.getId();
        }
        _operationManager.registerOperation(this);
    }

    protected abstract void doWork() throws Throwable;

    /**
     * Used to name the worker thread while doWork runs.
     */
    protected String getThreadDescription() {
        return getClass().getSimpleName();
    }

    // ---------------------------------------------------------------------------------------------
    // Owner and key
    // ---------------------------------------------------------------------------------------------

    /**
     * The owner is registered when the operation starts running.
     */
    public void setOwner(OperationOwner owner) {
        setOwner(owner, false);
    }

    /**
     * @param registerNow register with the owner at once, so that the owner's current
     *                    (state-changing) operation is this one before it starts.
     */
    public void setOwner(OperationOwner owner, boolean registerNow) {
        _owner = owner;
        if (registerNow) {
            registerWithOwner();
        }
    }

    private void registerWithOwner() {
        OperationOwner owner = _owner;
        if (owner == null) {
            return;
        }
        synchronized (_stateLock) {
            if (_registeredWithOwner) {
                return;
            }
            _registeredWithOwner = true;
        }
        try {
            owner.registerOperation(this);
        } catch (RuntimeException e) {
            synchronized (_stateLock) {
                _registeredWithOwner = false;
            }
            throw e;
        }
    }

    public void provideKey(ModificationKey key) {
        _key = key;
    }

    public boolean isStateChanging() {
        return _isStateChanging;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    // ---------------------------------------------------------------------------------------------
    // Starting and running
    // ---------------------------------------------------------------------------------------------

    public void start() throws DoubleStartException {
        start(_defaultExecutor);
    }

    public void start(Executor executor) throws DoubleStartException {
        synchronized (_stateLock) {
            if (_started) {
                throw new DoubleStartException("Operation already started: " + this);
            }
            _started = true;
        }
        executor.execute(this);
    }

    /**
     * Runs the operation synchronously on the calling thread. Does nothing if it already ran or
     * ended (for example cancelled before it got a thread).
     */
    @Override
    public void run() {
        synchronized (_stateLock) {
            if (_ran || _finished) {
                return;
            }
            _ran = true;
            _started = true;
        }

        Thread thread = Thread.currentThread();
        String threadName = thread.getName();
        Operation<?> previous = _runningOperation.get();
        _runningOperation.set(this);
        try {
            thread.setName(threadName + ":" + getThreadDescription());

            boolean registered = true;
            try {
                registerWithOwner();
            } catch (RuntimeException e) {
                DpsLog.e(DpsLogCategory.OPERATIONS, e, "Could not register %s with its owner", this);
                registered = false;
                changeState(OperationState.FAILED, e, false);
            }

            if (registered) {
                synchronized (_stateLock) {
                    if (_state == OperationState.INITIALIZED) {
                        _state = OperationState.ACTIVE;
                    }
                }
                dispatch(_stateChangeSignal);

                try {
                    doWork();
                } catch (CancellationException e) {
                    changeState(OperationState.CANCELLED, null, true);
                } catch (Throwable t) {
                    if (_state == OperationState.CANCELLED) {
                        DpsLog.d(DpsLogCategory.OPERATIONS, "%s threw after being cancelled: %s", this, t);
                    } else {
                        DpsLog.w(DpsLogCategory.OPERATIONS, "%s failed: %s", this, t);
                        changeState(OperationState.FAILED, t, true);
                    }
                }
            }

            dispatch(_workDoneSignal);

            try {
                triggerCompletion();
            } catch (OperationException e) {
                DpsLog.e(DpsLogCategory.OPERATIONS, e, "Completion of %s failed", this);
            }
        } finally {
            _runningOperation.set(previous);
            thread.setName(threadName);
        }
    }

    /**
     * Decides the final state (ACTIVE or PAUSED become COMPLETED, other states stay), tells the
     * owner and the OperationManager, dispatches stateChange and removed and releases waiters.
     * Overrides call super first and may then read the final getState().
     */
    protected void triggerCompletion() throws OperationException {
        synchronized (_stateLock) {
            if (_finished) {
                return;
            }
            if (_state == OperationState.ACTIVE || _state == OperationState.PAUSED || _state == OperationState.INITIALIZED) {
                _state = OperationState.COMPLETED;
            }
        }
        finish();
    }

    private void finish() {
        boolean registered;
        synchronized (_stateLock) {
            if (_finished) {
                return;
            }
            registered = _registeredWithOwner;
        }

        if (registered && _owner != null) {
            _owner.operationComplete(this);
        }
        if (_operationManager != null) {
            _operationManager.operationComplete(this);
        }

        synchronized (_stateLock) {
            _finished = true;
            _stateLock.notifyAll();
        }

        dispatch(_stateChangeSignal);
        dispatch(_removedSignal);
    }

    /**
     * Blocks until the operation has ended.
     *
     * @throws OperationException if the operation was never started, so it would never end.
     */
    public void waitForCompletion() throws InterruptedException, OperationException {
        synchronized (_stateLock) {
            if (!_started && !_finished) {
                throw new OperationException(ViewerExceptionCode.UNKNOWN_ERROR, "Operation was not started: " + this);
            }
            while (!_finished) {
                _stateLock.wait();
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Pause, resume, cancel
    // ---------------------------------------------------------------------------------------------

    /**
     * @return true if the operation was paused by this call.
     */
    public boolean pause() {
        if (!_isPausable) {
            return false;
        }
        synchronized (_stateLock) {
            if (_finished || (_state != OperationState.ACTIVE && _state != OperationState.INITIALIZED)
                    || (_state == OperationState.INITIALIZED && !_started)) {
                return false;
            }
            _state = OperationState.PAUSED;
        }
        dispatch(_stateChangeSignal);
        return true;
    }

    /**
     * Starts an operation that was never started, or continues a paused one.
     *
     * @return true if the state changed.
     */
    public boolean resume() {
        boolean startNow = false;
        synchronized (_stateLock) {
            if (_finished) {
                return false;
            }
            if (_state == OperationState.INITIALIZED && !_started) {
                startNow = true;
            } else if (_state == OperationState.PAUSED) {
                _state = _ran ? OperationState.ACTIVE : OperationState.INITIALIZED;
                _stateLock.notifyAll();
            } else {
                return false;
            }
        }

        if (startNow) {
            try {
                start();
            } catch (DoubleStartException e) {
                return false;
            }
        } else {
            dispatch(_stateChangeSignal);
        }
        return true;
    }

    /**
     * A never-run operation ends at once; a running one ends when doWork next checks for
     * interruption.
     *
     * @return true if the operation was cancelled by this call.
     */
    public boolean cancel() {
        if (!_isCancelable) {
            return false;
        }
        boolean notRunning;
        synchronized (_stateLock) {
            if (_finished || isDone()) {
                return false;
            }
            _state = OperationState.CANCELLED;
            notRunning = !_ran;
            _ran = true;
            _stateLock.notifyAll();
        }

        if (notRunning) {
            finish();
        } else {
            dispatch(_stateChangeSignal);
        }
        return true;
    }

    /**
     * Blocks while paused.
     *
     * @throws CancellationException if the operation was cancelled.
     */
    protected void checkForInterruption() {
        synchronized (_stateLock) {
            while (_state == OperationState.PAUSED) {
                try {
                    _stateLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new CancellationException("Interrupted while paused");
                }
            }
            if (_state == OperationState.CANCELLED) {
                throw new CancellationException("Operation cancelled: " + this);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // State and progress
    // ---------------------------------------------------------------------------------------------

    protected void setState(OperationState state) {
        setState(state, null);
    }

    protected void setState(OperationState state, Throwable throwable) {
        changeState(state, throwable, true);
    }

    private void changeState(OperationState state, Throwable throwable, boolean dispatch) {
        synchronized (_stateLock) {
            _state = state;
            if (throwable != null) {
                _throwable = throwable;
            }
            _stateLock.notifyAll();
        }
        if (dispatch) {
            dispatch(_stateChangeSignal);
        }
    }

    public OperationState getState() {
        return _state;
    }

    public Throwable getThrowable() {
        return _throwable;
    }

    public boolean isDone() {
        OperationState state = _state;
        return state == OperationState.COMPLETED || state == OperationState.FAILED || state == OperationState.CANCELLED;
    }

    public boolean isActive() {
        return _state == OperationState.ACTIVE;
    }

    public T getProgress() {
        return _progress;
    }

    protected void updateProgress(T progress) {
        _progress = progress;
        dispatch(_progressSignal);
    }

    // ---------------------------------------------------------------------------------------------
    // Signals (payload: the operation itself)
    // ---------------------------------------------------------------------------------------------

    public Signal<Operation<T>> getStateChangeSignal() {
        return _stateChangeSignal;
    }

    public Signal<Operation<T>> getProgressSignal() {
        return _progressSignal;
    }

    public Signal<Operation<T>> getWorkDoneSignal() {
        return _workDoneSignal;
    }

    public Signal<Operation<T>> getRemovedSignal() {
        return _removedSignal;
    }

    private void dispatch(SignalFactory.SignalImpl<Operation<T>> signal) {
        if (signal != null) {
            signal.dispatch(this);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + _id + ", " + _state + "]";
    }
}
