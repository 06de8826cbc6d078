package org.solvonex.recognizer.billing.s;

import java.util.HashMap;
import java.util.Map;

import org.solvonex.recognizer.billing.iab.BillingSkuDetails;

/**
 * Stand-in for the in-app billing helper's inventory (Google Play billing cannot be had here): the
 * product details and the purchases one query returned, by product id.
 */
public class BillingInventory {
    private final Map<String, BillingSkuDetails> skuDetails = new HashMap<>();
    private final Map<String, BillingPurchase> purchases = new HashMap<>();

    void addSkuDetails(String sku, BillingSkuDetails details) {
        skuDetails.put(sku, details);
    }

    void addPurchase(BillingPurchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public BillingSkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    /** @return the purchase of that product, or null if the user does not own it */
    public BillingPurchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
