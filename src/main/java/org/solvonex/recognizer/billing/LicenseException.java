/*
 * A checked exception that carries only a message, with no cause or extra fields.
 */
package org.solvonex.recognizer.billing;

public class LicenseException extends Exception {
    public LicenseException(String message) {
        super(message);
    }
}
