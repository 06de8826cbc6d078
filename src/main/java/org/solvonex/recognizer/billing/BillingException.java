/*
 * Unchecked exception that carries only a message.
 */
package org.solvonex.recognizer.billing;

public class BillingException extends RuntimeException {

    public BillingException(String message) {
        super(message);
    }
}
