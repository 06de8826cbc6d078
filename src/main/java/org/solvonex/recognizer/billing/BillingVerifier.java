/*
 * Wraps calls to one shared LicenseService in a retry policy, and turns signed order JSON into
 * PurchaseRecord lists. Each public method makes its service call and, on RemoteException, hands
 * off to sleepBeforeRetry, which waits 300 ms, then 600 ms, and rethrows on the third failure.
 * verifyLicense and parsePurchases catch that rethrow and report failure as false or null, while
 * getServerTime and setServerTime let it reach their caller. parsePurchases still parses data that
 * has no signature, but then drops every purchased order.
 */
package org.solvonex.recognizer.billing;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingVerifier {
    /**
     * A single static instance used by every method here, so all callers share it.
     */
    private static LicenseService service = new LicenseService();


    /**
     * Returns the value of fetchNonce. After three failed attempts, the exception that
     * sleepBeforeRetry rethrows on its third call reaches the caller.
     */
    public static long getServerTime() {
        int numRetries = 0;
        while (numRetries++ < 3) {
            try {
                return service.fetchNonce();
            } catch (RemoteException e) {
                // The loop test has already incremented numRetries, so subtracting one passes 0, 1
                // and 2 for the first, second and third failures.
                sleepBeforeRetry(numRetries - 1, e);
            }
        }
        return 0;
    }

    /**
     * Checks the signed data against its signature through the license service,
     * retrying a few times if the service cannot be reached.
     *
     * @param data the data that was signed
     * @param signature the data signature
     * @return true if the service confirmed the signature, false otherwise
     */
    public static boolean verifyLicense(String data, String signature) {
        if (data == null) {
            Log.e("Security", "data is null");
            return false;
        } else {
            boolean verified;
            // A null or empty signature skips the service call and yields false.
            if (!TextUtils.isEmpty(signature)) {
                int numRetries = 0;
                while (true) {
                    if (numRetries >= 3) {
                        verified = false;
                        break;
                    }

                    try {
                        verified = service.verifySignatureV3(data, signature);
                        break;
                    } catch (RemoteException e) {
                        try {
                            // Failures on attempts 0 and 1 wait 300 ms and then 600 ms. The third
                            // failure is rethrown here, logged, and ends in false.
                            sleepBeforeRetry(numRetries, e);
                        } catch (RemoteException unavailable) {
                            Log.e("Security", "license service unavailable", unavailable);
                            return false;
                        }
                        ++numRetries;
                    }
                }
            } else {
                verified = false;
            }


            if (!verified) {
                return false;
            }

            return verified;
        }
    }

    /**
     * The delay grows linearly: numRetries 0 waits 300 ms and 1 waits 600 ms. At 2 or more it logs
     * an error and rethrows e unchanged, and that rethrow is how callers stop retrying.
     */
    private static void sleepBeforeRetry(int numRetries, RemoteException e) {
        if (numRetries >= 2) {
            Log.e("Security", "Couldn't contact license service.", e);
            throw e;
        } else {
            Log.w("Security", String.format("Couldn\'t contact license service, will retry after %d ms.", 300), e);
            long delay = (long) (300 * (numRetries + 1));

            try {
                // An interrupt only cuts the wait short, and the caller then makes its next
                // attempt.
                Thread.sleep(delay);
            } catch (InterruptedException ignored) {
                ;
            }

        }
    }

    /**
     * Calls removeNonce with the given value, up to three attempts. A third failure passes the
     * rethrown exception to the caller.
     */
    public static void setServerTime(long serverTime) {
        int numRetries = 0;

        while (numRetries < 3) {
            try {
                service.removeNonce(serverTime);
                break;
            } catch (RemoteException e) {
                sleepBeforeRetry(numRetries, e);
                ++numRetries;
            }
        }

    }

    /**
     * Returns null when the data is null, when a non-empty signature fails or cannot be checked,
     * or when the JSON or any single order is malformed. One bad order discards the whole list
     * rather than being skipped.
     */
    public static ArrayList<PurchaseRecord> parsePurchases(String signedData, String signature) {
        if (signedData == null) {
            Log.e("Security", "data is null");
            return null;
        } else {
            boolean verified;
            if (!TextUtils.isEmpty(signature)) {
                int numRetries = 0;

                while (true) {
                    if (numRetries >= 3) {
                        verified = false;
                        break;
                    }

                    try {
                        verified = service.verifySignature(signedData, signature);
                        break;
                    } catch (RemoteException e) {
                        try {
                            sleepBeforeRetry(numRetries, e);
                        } catch (RemoteException unavailable) {
                            Log.e("Security", "license service unavailable", unavailable);
                            return null;
                        }
                        ++numRetries;
                    }
                }

                if (!verified) {
                    return null;
                }
            } else {
                // Without a signature, parsing still goes ahead with verified set to false.
                verified = false;
            }

            int numTransactions = 0;

            JSONArray orders;
            try {
                JSONObject root = new JSONObject(signedData);
                // If "orders" is missing or is not an array, numTransactions stays 0 and the
                // result is an empty list, not null.
                orders = root.optJSONArray("orders");
                if (orders != null) {
                    numTransactions = orders.length();
                }
            } catch (JSONException e) {
                return null;
            }

            ArrayList<PurchaseRecord> purchases = new ArrayList<>();

            // Example: with an empty signature and orders PURCHASED then CANCELED, only the
            // CANCELED record is returned.
            for (int i = 0; i < numTransactions; ++i) {
                try {
                    JSONObject order = orders.getJSONObject(i);
                    BillingConstants.PurchaseState purchaseState =
                            BillingConstants.PurchaseState.fromOrdinal(order.getInt("purchaseState"));
                    String pId = order.getString("productId");
                    String packageName = order.getString("packageName");
                    long purchaseTime = order.getLong("purchaseTime");
                    // orderId defaults to an empty string when absent, and the payload and
                    // notificationId default to null. packageName, productId, purchaseTime and
                    // purchaseState are required.
                    String orderId = order.optString("orderId", "");
                    String notifyId = null;
                    if (order.has("notificationId")) {
                        notifyId = order.getString("notificationId");
                    }
                    String developerPayLoad = order.optString("developerPayload", null);
                    // Purchased orders are only accepted when the signature was verified
                    if (purchaseState != BillingConstants.PurchaseState.PURCHASED || verified) {
                        PurchaseRecord purchase = new PurchaseRecord(purchaseState, packageName, pId, orderId, purchaseTime,
                                developerPayLoad);
                        purchase.setNotificationId(notifyId);
                        purchases.add(purchase);
                    }
                } catch (JSONException e) {
                    return null;
                }
            }

            return purchases;
        }
    }
}
