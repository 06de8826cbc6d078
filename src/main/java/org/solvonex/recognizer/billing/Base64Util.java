package org.solvonex.recognizer.billing;

import java.util.Base64;

/**
 * Base64 for the stored purchase records: standard alphabet, padded, no line breaks.
 */
public class Base64Util {

    public static String encode(byte[] source) {
        return Base64.getEncoder().encodeToString(source);
    }

    /**
     * Input that is not valid Base64 throws BillingException.
     */
    public static byte[] decode(String s) {
        try {
            return Base64.getDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            // Callers only need to handle BillingException. Only the message is kept, not the
            // cause.
            throw new BillingException(e.getMessage());
        }
    }
}
