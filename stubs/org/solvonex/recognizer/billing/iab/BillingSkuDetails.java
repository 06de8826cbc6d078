package org.solvonex.recognizer.billing.iab;

/**
 * Stand-in for the in-app billing helper's product details (Google Play billing cannot be had
 * here): a product id and its price as the store shows it.
 */
public class BillingSkuDetails {
    private final String sku;
    private final String price;

    public BillingSkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "BillingSkuDetails: " + sku + " " + price;
    }
}
