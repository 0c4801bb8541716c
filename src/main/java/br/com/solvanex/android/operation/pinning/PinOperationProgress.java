/*
 * Holds a fixed maximum and a changing current value for reporting pin progress.
 */
package br.com.solvanex.android.operation.pinning;

import br.com.solvanex.android.operation.OperationProgress;

public class PinOperationProgress implements OperationProgress {

    private final long _maxProgress;
    /**
     * Volatile, so a value set on one thread is visible to readers on other threads.
     */
    private volatile long _currentProgress;

    public PinOperationProgress(long maxProgress) {
        _maxProgress = maxProgress;
    }

    @Override
    public long getMaxProgress() {
        return _maxProgress;
    }

    @Override
    public long getCurrentProgress() {
        return _currentProgress;
    }

    @Override
    public double getProgressPercent() {
        // Returns a fraction, not a percentage: 25 of 100 gives 0.25. A maximum of 0 gives NaN or
        // Infinity from the double division.
        return (double)_currentProgress / (double)_maxProgress;
    }

    /**
     * Stores the value as given, with no clamping to the maximum.
     */
    public void setCurrentProgress(long currentProgress) {
        _currentProgress = currentProgress;
    }
}
