package br.com.solvanex.android.operation;

/**
 * Builds an operation when an OperationTaskQueue gets to it, so queued requests cost nothing until
 * they run.
 */
public interface OperationCreator {
    /**
     * @return the new operation, or null when there is nothing to do.
     */
    Operation create();

    String getStringForLogging();
}
