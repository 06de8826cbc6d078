/*
 * Defines billing response codes and purchase states as enums whose declaration order matches
 * their numeric codes, plus a sentinel for an unset request id.
 */
package org.solvonex.recognizer.billing;

public class BillingConstants {
    /**
     * Billing response codes, looked up by ordinal.
     */
    public enum ResponseCode {
        RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE, RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;
        /**
         * Maps a numeric code to its constant by position, so reordering the constants changes the
         * mapping; 3 gives RESULT_BILLING_UNAVAILABLE, while a negative number or 7 and above
         * falls back to RESULT_ERROR.
         */
        public static ResponseCode fromOrdinal(int ordinal) {
            ResponseCode[] values = values();
            if (ordinal >= 0 && ordinal < values.length)
                return values[ordinal];
            return RESULT_ERROR;
        }
    }

    /**
     * Purchase states, looked up by ordinal.
     */
    public enum PurchaseState {
        PURCHASED, CANCELED, REFUNDED;
        /**
         * Out-of-range codes such as -1 or 3 map to CANCELED, so an unknown state never reads as
         * PURCHASED.
         */
        public static PurchaseState fromOrdinal(int ordinal) {
            PurchaseState[] values = values();
            if (ordinal >= 0 && ordinal < values.length)
                return values[ordinal];
            return CANCELED;
        }
    }

    public static long UNSET_REQUEST_ID = -1;

}
