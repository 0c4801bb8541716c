/*
 * Contract for objects that track their operations, the current state-changing one, and
 * modification keys.
 */
package br.com.solvanex.android.operation;

import br.com.solvanex.android.utils.KeyValidator;

public interface OperationOwner extends KeyValidator {
    public void registerOperation(Operation<?> operation);

    public void operationComplete(Operation<?> operation);

    public Operation<?> getCurrentStateChangingOperation();
}
