/*
 * Runs a set of child operations side by side and reports their combined result. doWork asks
 * getItems for the work, starts each item that needs it with the shared byte-progress listener,
 * and records each started child under the bucket's monitor so cancel, pause and resume can reach
 * it. Each child's state changes are passed on to the registered child-item listeners. Once every
 * started child has ended, the list is cleared, then onOperationSuccess or onOperationFailure
 * runs, and a failed child's throwable is rethrown.
 */
package br.com.solvanex.android.operation;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.signal.Signal;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.CancellationException;

/**
 * Runs all of its items at the same time and ends when every child has ended. Byte progress of
 * the children's downloads is summed through one DownloadTaskProgressListener; pause, resume and
 * cancel are forwarded to every running child.
 */
public abstract class OperationBucket extends Operation<OperationProgress> {
    /**
     * Guarded by this, the same monitor cancel(), pause() and resume() use.
     */
    private final List<Operation<OperationProgress>> _children = new ArrayList<Operation<OperationProgress>>();

    /**
     * Keys are held weakly, as in OperationList.
     */
    private final WeakHashMap<Object, OperationChildItemListener> _listeners = new WeakHashMap<Object, OperationChildItemListener>();

    /**
     * Shared by all children, so their byte counts add up: children queuing 100 and 300 bytes give
     * a maximum of 400.
     */
    private FileListDownloadProgress _downloadProgress = null;

    private final Signal.Handler<Operation<OperationProgress>> _stateChangeHandler = new Signal.Handler<Operation<OperationProgress>>() {
        @Override
        public void onDispatch(Operation<OperationProgress> operation) {
            // Read once, so every listener in this dispatch gets the same state even if the child
            // moves on meanwhile.
            OperationState state = operation.getState();
            // Held across the loop because iterating a WeakHashMap while another thread adds or
            // removes keys would throw ConcurrentModificationException.
            synchronized (_listeners) {
                for (OperationChildItemListener listener : _listeners.values()) {
                    listener.onOperationChildItemStateChange(operation, state);
                }
            }
        }
    };

    /**
     * Passed to every item's submitOperation, so all children report bytes into the one progress
     * object.
     */
    private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener = new FileListDownloadOperation.DownloadTaskProgressListener() {
        @Override
        public void onDownloadBytesQueued(long bytes) {
            FileListDownloadProgress progress = getDownloadProgress();
            progress.addMaxProgress(bytes);
            // The same object is passed each time, with its maximum and current totals both
            // growing as bytes arrive.
            updateProgress(progress);
        }

        @Override
        public void onDownloadBytesTransferred(long bytes) {
            FileListDownloadProgress progress = getDownloadProgress();
            progress.addCurrentProgress(bytes);
            updateProgress(progress);
        }
    };

    public OperationBucket() {
        super(false);

        _isPausable = true;
        _isCancelable = true;
    }

    protected abstract OperationBucketItem[] getItems();

    /**
     * @return the progress to start from, or null to start from zero.
     */
    protected abstract FileListDownloadProgress getInitialDownloadProgress();

    protected abstract void onOperationSuccess();

    protected abstract void onOperationFailure();

    public abstract class OperationBucketItem {
        public abstract boolean needsToPerformOperation();

        /**
         * @return the child, already started, or null if nothing was started.
         */
        public abstract Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener) throws Exception;
    }

    /**
     * Runs under the bucket's monitor, so two children reporting at once still create only one
     * progress object. getInitialDownloadProgress is called at most once, because the field is
     * non-null afterwards.
     */
    private synchronized FileListDownloadProgress getDownloadProgress() {
        if (_downloadProgress == null) {
            FileListDownloadProgress initial = getInitialDownloadProgress();
            _downloadProgress = initial != null ? initial : new FileListDownloadProgress(0);
        }
        return _downloadProgress;
    }

    /**
     * A listener added while children run is told each running child's current state at once.
     */
    public void addOperationChildItemListener(Object key, OperationChildItemListener listener) {
        synchronized (_listeners) {
            _listeners.put(key, listener);
        }

        // A copy is taken so listener callbacks run without holding the bucket's monitor or the
        // listener map's.
        List<Operation<OperationProgress>> children;
        synchronized (this) {
            children = new ArrayList<Operation<OperationProgress>>(_children);
        }
        for (Operation<OperationProgress> child : children) {
            if (!child.isDone()) {
                listener.onOperationChildItemStateChange(child, child.getState());
            }
        }
    }

    public void removeOperationChildItemListener(Object key) {
        synchronized (_listeners) {
            _listeners.remove(key);
        }
    }

    @Override
    public boolean cancel() {
        boolean success = false;
        // Children are reached only when the bucket itself accepted the cancel. The result
        // reflects the bucket's own change, not the children's.
        if (super.cancel()) {
            success = true;
            synchronized (this) {
                for (Operation<OperationProgress> child : _children) {
                    child.cancel();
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
                for (Operation<OperationProgress> child : _children) {
                    child.pause();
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
                for (Operation<OperationProgress> child : _children) {
                    child.resume();
                }
            }
        }
        return success;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void doWork() throws Throwable {
        // Items that are null or report nothing to do are skipped without starting a child.
        OperationBucketItem[] items = getItems();
        List<Operation<OperationProgress>> started = new ArrayList<Operation<OperationProgress>>();

        try {
            for (OperationBucketItem item : items) {
                if (item == null || !item.needsToPerformOperation()) {
                    continue;
                }

                checkForInterruption();

                // The unchecked cast is needed because submitOperation returns a raw Operation.
                Operation<OperationProgress> op = (Operation<OperationProgress>) item.submitOperation(_progressListener);
                // A null result means nothing was started, so there is nothing to wait for.
                if (op == null) {
                    continue;
                }

                synchronized (this) {
                    _children.add(op);
                    started.add(op);
                    // A cancel or pause that came in while the child was being submitted could not
                    // see it, so it is applied here.
                    if (getState() == OperationState.CANCELLED) {
                        op.cancel();
                    } else if (getState() == OperationState.PAUSED) {
                        op.pause();
                    }
                }

                // The handler is attached only after the child has started, so the current state
                // is dispatched by hand and listeners do not miss it.
                op.getStateChangeSignal().add(_stateChangeHandler);
                _stateChangeHandler.onDispatch(op);
            }
        } finally {
            // Children that were started run to their end even if submitting a later item threw.
            for (Operation<OperationProgress> op : started) {
                // Children are waited on in the order they were started, and each handler is
                // removed once its child has ended.
                op.waitForCompletion();
                op.getStateChangeSignal().remove(_stateChangeHandler);
            }
            synchronized (this) {
                // Cleared so later cancel, pause or resume calls no longer reach children that
                // have finished.
                _children.clear();
            }
        }

        Throwable failure = null;
        // With no items started, the loop below leaves this true and the bucket succeeds. With
        // children COMPLETED, CANCELLED and FAILED(x), it becomes false and failure becomes x.
        boolean allCompleted = true;
        for (Operation<OperationProgress> op : started) {
            if (op.getState() != OperationState.COMPLETED) {
                allCompleted = false;
                // Only the first failed child's throwable is kept.
                if (failure == null && op.getState() == OperationState.FAILED) {
                    failure = op.getThrowable();
                }
            }
        }

        if (allCompleted) {
            onOperationSuccess();
            return;
        }

        // Runs on every path where some child did not complete, before the interruption check and
        // before the rethrow.
        onOperationFailure();
        checkForInterruption();
        if (failure != null) {
            throw failure;
        }
        DpsLog.w(DpsLogCategory.OPERATIONS, "Bucket %s ended with a child that did not complete", this);
        // Reached when no child failed but at least one ended in another non-completed state, for
        // example cancelled.
        setState(OperationState.FAILED);
    }
}
