/*
 * An exception that carries a BillingResult alongside the usual message and optional cause. Every
 * constructor ends in the (BillingResult, Exception) form, which takes the exception message from
 * the result, so a (response, message) pair is first turned into a new BillingResult.
 */
package org.solvonex.recognizer.billing.s;

public class BillingException extends Exception {
    BillingResult result;

    public BillingException(BillingResult result) {
        this(result, null);
    }

    public BillingResult getResult() {
        return this.result;
    }

    public BillingException(int response, String message) {
        this(new BillingResult(response, message));
    }

    /**
     * resultIn must not be null, because its getMessage() is called before anything is stored.
     */
    public BillingException(BillingResult resultIn, Exception cause) {
        super(resultIn.getMessage(), cause);
        this.result = resultIn;
    }

    public BillingException(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }
}
