/*
 * Lifecycle states of an operation, as returned by getState.
 */
package br.com.solvanex.android.operation;

public enum OperationState {
    INITIALIZED,
    PAUSED,
    ACTIVE,
    COMPLETED,
    FAILED,
    CANCELLED
}
