package br.com.solvanex.android.purchasing;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationFactory;
import br.com.solvanex.android.operation.OperationOwner;
import br.com.solvanex.android.operation.OperationOwnerDelegate;
import br.com.solvanex.android.operation.PurchaseOperation;
import br.com.solvanex.android.utils.DpsActivity;
import br.com.solvanex.android.utils.ModificationKey;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import java.util.List;

import javax.inject.Inject;

/**
 * A store the user buys products in. A purchase runs as a PurchaseOperation owned by this service, which hands
 * the store's receipt to the entitlement server; the store alone never grants content.
 */
public abstract class PurchasingService implements OperationOwner {

    /** The store's answer to a purchase. */
    public enum Response {
        OK,
        USER_CANCELLED,
        SERVICE_UNAVAILABLE,
        BILLING_UNAVAILABLE,
        ITEM_UNAVAILABLE,
        DEVELOPER_ERROR,
        ERROR,
        ITEM_ALREADY_OWNED
    }

    public static class PurchaseResponse {
        public Response response;
        /** Set when the store reports the purchase done. */
        public Receipt receipt;

        public PurchaseResponse(Response response, Receipt receipt) {
            this.response = response;
            this.receipt = receipt;
        }
    }

    @Inject OperationFactory _operationFactory;
    @Inject BackgroundExecutor _executor;

    private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null);

    /**
     * Starts the purchase of one product and returns its operation. Purchases run one at a time: while one is
     * under way, that one is returned.
     */
    public PurchaseOperation purchase(DpsActivity activity, String productId) {
        synchronized (_operationOwnerDelegate) {
            Operation<?> current = getCurrentStateChangingOperation();
            if (current instanceof PurchaseOperation) {
                DpsLog.w(DpsLogCategory.PURCHASING, "A purchase is already under way; %s waits for it", productId);
                return (PurchaseOperation) current;
            }
            PurchaseOperation op = _operationFactory.createPurchaseOperation(this, productId, activity);
            try {
                op.start(_executor);
            } catch (Operation.DoubleStartException e) {
                DpsLog.w(DpsLogCategory.PURCHASING, e, "Unexpected double start");
            }
            return op;
        }
    }

    /** Buys the product in the store; blocks, so it runs on the operation's worker thread. Never null. */
    public abstract PurchaseResponse doPurchase(DpsActivity activity, String productId);

    /** The receipts of the products the store says are owned, or null if the store cannot tell. */
    public abstract List<Receipt> getReceipts();

    @Override
    public void registerOperation(Operation<?> operation) {
        _operationOwnerDelegate.registerOperation(operation);
    }

    @Override
    public void operationComplete(Operation<?> operation) {
        _operationOwnerDelegate.operationComplete(operation);
    }

    @Override
    public Operation<?> getCurrentStateChangingOperation() {
        return _operationOwnerDelegate.getCurrentStateChangingOperation();
    }

    @Override
    public boolean validateKey(ModificationKey key) {
        return _operationOwnerDelegate.validateKey(key);
    }
}
