package org.solvonex.recognizer.billing.iab;

/**
 * Stand-in for the in-app billing helper's product details (Google Play billing cannot be had
 * here): the product's price as the store shows it.
 */
public class BillingSkuDetails {
    private final String price;

    public BillingSkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
