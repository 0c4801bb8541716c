/*
 * Carries out PurchasingService's store calls against the shared InAppBillingService. doPurchase
 * checks billing support, buys one in-app product, and turns the answer into a Response with a
 * Receipt. getReceipts lists the owned in-app purchases. Both map the store's codes and parse its
 * purchase JSON through toResponse and toReceipt, and every request uses API version 3 and the
 * inapp item type.
 */
package br.com.solvanex.android.purchasing;

import android.os.Bundle;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.utils.DpsActivity;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Purchases through Google Play's in-app billing (version 3 API). The module builds it with new, so it
 * injects itself.
 */
public class GooglePurchasingService extends PurchasingService {

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * A single billing instance, taken when this service is created and used by both store calls.
     */
    private final InAppBillingService _billing = InAppBillingService.getInstance();

    public GooglePurchasingService() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public PurchaseResponse doPurchase(DpsActivity activity, String productId) {
        String packageName = activity.getPackageName();
        // Checked before each purchase; any code other than OK returns BILLING_UNAVAILABLE without
        // asking the store to buy.
        if (_billing.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP) != InAppBillingService.BILLING_RESPONSE_RESULT_OK) {
            DpsLog.w(DpsLogCategory.PURCHASING, "In-app billing is not available");
            return new PurchaseResponse(Response.BILLING_UNAVAILABLE, null);
        }

        Bundle result = _billing.purchase(API_VERSION, packageName, productId, ITEM_TYPE_INAPP);
        // A bundle without a response code counts as an error, which toResponse maps to ERROR.
        Response response = toResponse(result.getInt(InAppBillingService.RESPONSE_CODE, InAppBillingService.BILLING_RESPONSE_RESULT_ERROR));
        Receipt receipt = null;
        if (response == Response.OK) {
            receipt = toReceipt(result.getString(InAppBillingService.INAPP_PURCHASE_DATA),
                    result.getString(InAppBillingService.INAPP_DATA_SIGNATURE));
            // The store said OK but gave no readable purchase data, so the purchase is reported as
            // ERROR and an OK response always comes with a receipt.
            if (receipt == null) {
                response = Response.ERROR;
            }
        }
        DpsLog.d(DpsLogCategory.PURCHASING, "Purchase of %s answered %s", productId, response);
        return new PurchaseResponse(response, receipt);
    }

    @Override
    public List<Receipt> getReceipts() {
        Bundle result = _billing.getPurchases(API_VERSION, MainApplication.getAppContext().getPackageName(), ITEM_TYPE_INAPP, null);
        // A failed or missing response code gives null, which differs from an empty list: that
        // means the store answered but reported no purchases.
        if (result.getInt(InAppBillingService.RESPONSE_CODE, InAppBillingService.BILLING_RESPONSE_RESULT_ERROR) != InAppBillingService.BILLING_RESPONSE_RESULT_OK) {
            return null;
        }
        ArrayList<String> data = result.getStringArrayList(InAppBillingService.INAPP_PURCHASE_DATA_LIST);
        ArrayList<String> signatures = result.getStringArrayList(InAppBillingService.INAPP_DATA_SIGNATURE_LIST);
        List<Receipt> receipts = new ArrayList<>();
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                // Signatures are matched to data by index, so a short or missing signature list
                // leaves the later receipts with a null signature instead of failing.
                Receipt receipt = toReceipt(data.get(i), signatures != null && i < signatures.size() ? signatures.get(i) : null);
                // Entries toReceipt cannot read are dropped, so the list can be shorter than the
                // store's data.
                if (receipt != null) {
                    receipts.add(receipt);
                }
            }
        }
        return receipts;
    }

    private static Response toResponse(int code) {
        switch (code) {
            case InAppBillingService.BILLING_RESPONSE_RESULT_OK: return Response.OK;
            case InAppBillingService.BILLING_RESPONSE_RESULT_USER_CANCELED: return Response.USER_CANCELLED;
            case InAppBillingService.BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE: return Response.SERVICE_UNAVAILABLE;
            case InAppBillingService.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return Response.BILLING_UNAVAILABLE;
            case InAppBillingService.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE: return Response.ITEM_UNAVAILABLE;
            case InAppBillingService.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR: return Response.DEVELOPER_ERROR;
            case InAppBillingService.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED: return Response.ITEM_ALREADY_OWNED;
            // Any unlisted code, including the error default used for a missing code, becomes
            // ERROR.
            default: return Response.ERROR;
        }
    }

    /** Null when the store's purchase data cannot be read. */
    private static Receipt toReceipt(String purchaseData, String signature) {
        if (purchaseData == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(purchaseData);
            Receipt receipt = new Receipt();
            // getString throws when productId is missing, so such data counts as unreadable, while
            // a missing orderId or purchaseToken just stays null.
            receipt.productId = json.getString("productId");
            receipt.orderId = json.optString("orderId", null);
            receipt.purchaseToken = json.optString("purchaseToken", null);
            receipt.signature = signature;
            // The raw text is kept next to its signature.
            receipt.originalJson = purchaseData;
            return receipt;
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.PURCHASING, e, "Unreadable purchase data");
            return null;
        }
    }
}
