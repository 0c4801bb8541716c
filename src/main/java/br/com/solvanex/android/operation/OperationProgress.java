/*
 * Progress snapshot: current and maximum amounts, and a percentage.
 */
package br.com.solvanex.android.operation;

public interface OperationProgress {
    public long getCurrentProgress();

    public long getMaxProgress();

    public double getProgressPercent();
}
