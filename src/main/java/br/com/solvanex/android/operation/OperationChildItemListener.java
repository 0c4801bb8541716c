package br.com.solvanex.android.operation;

/**
 * Told about every state change of the children of an OperationList or OperationBucket. May be
 * called on any thread.
 */
public interface OperationChildItemListener {
    void onOperationChildItemStateChange(Operation<OperationProgress> operation, OperationState state);
}
