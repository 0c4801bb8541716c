/*
 * Runs one store purchase for a product and, on success, records the receipt with the entitlement
 * service and refreshes entitlements for that product. doWork passes the activity and product id
 * to the purchasing service. It then either recovers a receipt for an already-owned item and
 * registers it, registers the receipt directly, or maps a failed store response to an
 * EntitlementException. Errors the user should see are shown as dialogs posted to the activity's
 * UI thread, and the exception is then thrown so the operation fails.
 */
package br.com.solvanex.android.operation;

import android.app.AlertDialog;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.ViewerExceptionCode;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.entitlement.EntitlementException;
import br.com.solvanex.android.entitlement.EntitlementService;
import br.com.solvanex.android.purchasing.PurchasingService;
import br.com.solvanex.android.purchasing.Receipt;
import br.com.solvanex.android.utils.DpsActivity;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

public class PurchaseOperation extends Operation<Void> {

    private final DpsActivity _activity;
    private final String _productId;
    /**
     * Both services are filled by the injection adapter after construction, so they stay null
     * until injection has run.
     */
    @Inject PurchasingService _purchasingService;
    @Inject EntitlementService _entitlementService;

    protected PurchaseOperation(final String productId, final DpsActivity activity) {
        super(true);
        _productId = productId;
        _activity = activity;
    }

    @Override
    protected void doWork() throws Throwable {
        // Fails the operation with a clear error if it runs before the purchasing service was
        // injected.
        if (_purchasingService == null) {
            throw new IllegalStateException("Attempting to purchase without a purchasing service");
        } else {
            final PurchasingService.PurchaseResponse response = _purchasingService.doPurchase(_activity, _productId);

            if (response == null) {
                throw new EntitlementException(ViewerExceptionCode.STORE_ERROR, "Null purchase response");
            } else if (response.response == PurchasingService.Response.ITEM_ALREADY_OWNED || response.response == PurchasingService.Response.OK) {

                // The item is already owned; look up its receipt from the store.
                if (response.response == PurchasingService.Response.ITEM_ALREADY_OWNED) {
                    DpsLog.w(DpsLogCategory.PURCHASING, "Item already owned but no store receipt yet. Calling getReceipts()...");

                    // An already-owned response comes without a receipt, so the full receipt list
                    // is scanned for the first entry whose productId equals this product. A null
                    // list leaves the receipt unset.
                    final List<Receipt> receipts = _purchasingService.getReceipts();
                    if (receipts != null) {
                        for (final Receipt receipt : receipts) {
                            if (_productId.equals(receipt.productId)) {
                                response.receipt = receipt;
                                DpsLog.d(DpsLogCategory.PURCHASING, "Found receipt for %s after ITEM_ALREADY_OWNED response", _productId);
                                break;
                            }
                        }
                    }

                    // Without a matching receipt the purchase cannot be recorded, so the user is
                    // told and the operation fails with STORE_ERROR, using the response name as
                    // the message.
                    if (response.receipt == null) {
                        DpsLog.e(DpsLogCategory.ENTITLEMENT, "No receipt found for %s", _productId);
                        alert(MainApplication.getResourceString(R.string.alert_no_receipt));
                        throw new EntitlementException(ViewerExceptionCode.STORE_ERROR, response.response.toString());
                    }
                }

                try {
                    // Both success paths reach here: for OK the receipt is whatever the purchase
                    // response carried, and for already-owned it is the one found above.
                    _entitlementService.addReceipt(response.receipt);
                } catch (final EntitlementException entitlementException) {
                    // Codes not listed fall back to the generic invalid-purchase text. In every
                    // case the same exception is rethrown, so the operation still fails after the
                    // dialog.
                    switch (entitlementException.getErrorCode()) {
                        case INVALID_PURCHASE:
                        case PROJECT_CONFIGURATION:
                            // These errors carry a message that can be displayed to the user, so display it here.
                            alert(entitlementException.getUserFacingErrorMessage());
                            break;
                        default:
                            alert(MainApplication.getResourceString(R.string.alert_invalid_purchase));
                            break;
                    }
                    throw entitlementException;
                } catch (final IOException e) {
                    alert(MainApplication.getResourceString(R.string.alert_invalid_purchase));
                    throw e;
                }

                // Runs only after the receipt was accepted, and the refresh is limited to this
                // single product id.
                _entitlementService.clearNonEntitlements();
                _entitlementService.refreshEntitlements(Arrays.asList(_productId));
            } else {
                // Example: USER_CANCELLED becomes PAYMENT_CANCELLED, and any response not named
                // below becomes STORE_ERROR. Only BILLING_UNAVAILABLE also shows a dialog before
                // the throw.
                ViewerExceptionCode errorCode;

                if (response.response == PurchasingService.Response.ITEM_UNAVAILABLE) {
                    errorCode = ViewerExceptionCode.PRODUCT_NOT_AVAILABLE;
                } else if (response.response == PurchasingService.Response.USER_CANCELLED) {
                    errorCode = ViewerExceptionCode.PAYMENT_CANCELLED;
                } else if (response.response == PurchasingService.Response.SERVICE_UNAVAILABLE) {
                    errorCode = ViewerExceptionCode.NETWORK_UNAVAILABLE;
                } else if (response.response == PurchasingService.Response.BILLING_UNAVAILABLE) {
                    errorCode = ViewerExceptionCode.STORE_ERROR;
                    alert(MainApplication.getResourceString(R.string.alert_billing_unavailable));
                } else {
                    errorCode = ViewerExceptionCode.STORE_ERROR;
                }

                throw new EntitlementException(errorCode, response.response.toString());
            }
        }
    }

    @Override
    protected String getThreadDescription() {
        return "product#" + _productId;
    }

    /**
     * A null message shows nothing. Dialogs have to be built on the UI thread, so building is
     * posted to the activity's UI thread.
     */
    private void alert(final String message) {
        if (message != null) {
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(_activity).setMessage(message).setPositiveButton(R.string.alert_ok, null).show();
                }
            });
        }
    }
}
