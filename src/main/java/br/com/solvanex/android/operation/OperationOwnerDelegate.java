/*
 * Keeps an owner's running operations by ID and allows one state-changing operation at a time, or
 * several that share its ID. registerOperation records each operation; a state-changing one
 * becomes current, is counted, and receives the current modification key. operationComplete
 * removes the operation. When the last one with the current ID ends, the key is replaced and the
 * current operation is cleared. validateKey accepts the current key or any key the parent accepts,
 * so the old key stops validating here once replaced.
 */
package br.com.solvanex.android.operation;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.signal.collection.SignalingHashMap;
import br.com.solvanex.android.utils.KeyValidator;
import br.com.solvanex.android.utils.ModificationKey;

import java.util.Map;

public class OperationOwnerDelegate implements OperationOwner {
    /**
     * Volatile because operationComplete replaces it under one lock while validateKey reads it
     * under another.
     */
    protected volatile ModificationKey _modificationKey = new ModificationKey();

    private final SignalingHashMap<String, Operation<?>> _currentOperations = new SignalingHashMap<String, Operation<?>>();

    /**
     * When null, only this delegate's own key validates.
     */
    protected KeyValidator _parentValidator = null;

    /**
     * Guards the current operation and the count; getCurrentStateChangingOperation re-enters it,
     * which Java monitors allow.
     */
    private final Object _stateChangingOperationLock = new Object();
    private Operation _stateChangingOperation = null;
    /** Running state-changing operations of the current ID: they share the key until the last ends. */
    private int _stateChangingCount = 0;

    public OperationOwnerDelegate(KeyValidator parentValidator) {
        _parentValidator = parentValidator;
    }

    @Override
    public synchronized boolean validateKey(ModificationKey key) {
        return key == _modificationKey ||
                _parentValidator != null && _parentValidator.validateKey(key);
    }

    /**
     * Returns the live map itself, not a copy; this class locks on it for its own updates.
     */
    public Map<String, Operation<?>> getCurrentOperations() {
        return _currentOperations;
    }

    @Override
    public final Operation<?> getCurrentStateChangingOperation() {
        synchronized (_stateChangingOperationLock) {
            return _stateChangingOperation;
        }
    }

    public final void setCurrentStateChangingOperation(Operation<?> stateChangingOperation) {
        synchronized (_stateChangingOperationLock) {
            Operation oldValue = _stateChangingOperation;
            _stateChangingOperation = stateChangingOperation;

            // The hook runs while the lock is held; operationComplete always calls it with null.
            onStateChangingOperationChange(oldValue, _stateChangingOperation);
        }
    }

    protected void onStateChangingOperationChange(Operation oldValue, Operation newValue) {
    }

    @Override
    public final void registerOperation(Operation<?> operation) {
        // Example: current X has ID "a". Registering Y with ID "a" makes Y current and raises the
        // count from 1 to 2. Registering Z with ID "b" throws before Z is added to the map.
        if (operation.isStateChanging()) {
            synchronized (_stateChangingOperationLock) {
                Operation<?> currentStateChangingOperation = getCurrentStateChangingOperation();

                // We will allow this if the operation being added is equal to the current operation
                // or if it has the same ID.
                if (currentStateChangingOperation != null
                        && !currentStateChangingOperation.equals(operation)
                        && !currentStateChangingOperation.getId().equals(operation.getId())) {
                    DpsLog.d(DpsLogCategory.OPERATIONS, "Cannot add a StateChanging Operation %s@%s to %s@%s when one already exists. Existing operation: %s@%s",
                            operation.getClass().getSimpleName(), Integer.toHexString(operation.hashCode()),
                            operation._owner.getClass().getSimpleName(), Integer.toHexString(operation._owner.hashCode()),
                            currentStateChangingOperation.getClass().getSimpleName(), Integer.toHexString(currentStateChangingOperation.hashCode()));
                    throw new IllegalArgumentException("Cannot add a StateChanging Operation when one already exists. Existing operation: " + currentStateChangingOperation);
                }

                // Registering the same instance again does not raise the count, but it still
                // receives the key below.
                if (currentStateChangingOperation != operation) {
                    setCurrentStateChangingOperation(operation);
                    _stateChangingCount++;
                }

                operation.provideKey(_modificationKey);
            }
        }

        synchronized (_currentOperations) {
            // An operation with a repeated ID replaces the earlier map entry.
            _currentOperations.put(operation.getId(), operation);
        }
    }

    @Override
    public void operationComplete(Operation<?> operation) {
        synchronized (_currentOperations) {
            _currentOperations.remove(operation.getId());
        }

        synchronized (_stateChangingOperationLock) {
            Operation<?> current = getCurrentStateChangingOperation();
            // Example: a count of 2 for ID "a" drops to 1 on the first completion and nothing else
            // changes; at 0 the key is renewed and the current operation cleared.
            if (operation.isStateChanging() && current != null && current.getId().equals(operation.getId())
                    && --_stateChangingCount <= 0) {
                // Clamps the count so it never stays negative.
                _stateChangingCount = 0;
                _modificationKey = new ModificationKey();
                setCurrentStateChangingOperation(null);
            }
        }
    }
}
