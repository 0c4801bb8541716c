/*
 * Merges bursts of operation progress signals into one pending update, delivered through the
 * subclass's postRunnable. onDispatch posts only when no update is already pending. The runnable
 * clears that flag, then reads the operation's latest state, so many signals between runs lead to
 * one setProgress call. Subclasses provide the operation, the posting mechanism and where progress
 * is shown.
 */
package br.com.solvanex.android.operation;

import br.com.solvanex.android.signal.Signal;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class OperationProgressHandler implements Signal.Handler<Operation<OperationProgress>> {
    private final AtomicBoolean _needsProgressUpdate = new AtomicBoolean(false);
    private final Runnable _updateProgressRunnable = new Runnable() {
        @Override
        public synchronized void run() {
            // Clearing the flag before reading means a signal that arrives during the read posts
            // another run.
            if (_needsProgressUpdate.getAndSet(false)) {
                Operation<OperationProgress> operation = getOperation();

                if (operation != null) {
                    float progress;

                    // A completed determinate operation shows 1.0 whatever its last reported
                    // value. A value of -1 (inactive, or no progress object) skips setProgress, so
                    // the previous value stays.
                    if (operation.getState() == OperationState.COMPLETED && isDeterminate()) {
                        progress = 1.0f;
                    } else if (operation.isActive()) {
                        OperationProgress p = operation.getProgress();
                        progress = p == null ? -1 : (float) p.getProgressPercent();
                    } else {
                        progress = -1;
                    }

                    if (progress >= 0) {
                        setProgress(progress);
                    }
                }
            }
        }
    };

    /**
     * Posts even when an update is already pending, forcing a refresh.
     */
    public void setNeedsProgressUpdate() {
        _needsProgressUpdate.set(true);

        postRunnable(_updateProgressRunnable);
    }

    @Override
    public void onDispatch(Operation<OperationProgress> data) {
        if (!_needsProgressUpdate.getAndSet(true)) {
            postRunnable(_updateProgressRunnable);
        }
    }

    protected abstract Operation<OperationProgress> getOperation();

    protected boolean isDeterminate() {
        return true;
    }

    protected abstract void postRunnable(Runnable r);

    protected abstract void setProgress(float progress);
}
