package br.com.solvanex.android.purchasing;

/**
 * A store's proof of one purchase, handed to the entitlement server for validation.
 */
public class Receipt {
    public String productId = null;
    public String orderId = null;
    public String purchaseToken = null;
    /** The store's signature over originalJson. */
    public String signature = null;
    public String originalJson = null;
}
