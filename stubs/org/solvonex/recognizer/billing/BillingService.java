package org.solvonex.recognizer.billing;

/**
 * Stand-in for the old market billing service (in-app billing version 2), which cannot be had here
 * and is no longer offered. It binds to nothing and sends no requests; the request types are kept
 * for the observer and response handler that name them.
 */
public class BillingService {

    /** A purchase request sent to the market. */
    public static class RequestPurchase {
    }

    /** A confirmation of received purchase notifications. */
    public static class ConfirmNotification {
    }

    /** Nothing is bound, so there is nothing to release. */
    public void dispose() {
    }
}
