package org.solvonex.recognizer.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.solvonex.recognizer.billing.BillingConstants.PurchaseState;
import org.solvonex.recognizer.billing.BillingConstants.ResponseCode;
import org.solvonex.recognizer.billing.BillingService.ConfirmNotification;
import org.solvonex.recognizer.billing.BillingService.RequestPurchase;

/**
 * Forwards billing responses to the {@link BillingObserver} registered via
 * {@link #registerObserver} and records purchase state changes in the local database.
 */
public class ResponseHandler {
    /**
     * At most one observer at a time; registering replaces any previous one.
     */
    private static BillingObserver observer;

    public static synchronized void unregisterObserver(BillingObserver observer) {
        // The identity check keeps a stale observer from unregistering a newer one that replaced
        // it.
        if (ResponseHandler.observer == observer) {
            ResponseHandler.observer = null;
        }
    }

    public static synchronized void registerObserver(BillingObserver observer) {
        ResponseHandler.observer = observer;
    }

    /**
     * Notifies the registered {@link BillingObserver} whether transactions have been restored.
     */
    public static void notifyRestoreTransactions(boolean restoredTransactions) {
        // The field is copied once so that a concurrent unregister cannot null it between the
        // check and the call. This read takes no lock.
        BillingObserver current = observer;
        if (current != null) {
            current.dispatchRestoreTransactions(restoredTransactions);
        }
    }

    /**
     * Starts the activity represented by the {@link PendingIntent} through the registered observer.
     *
     * @param pendingIntent   The {@link PendingIntent} to start.
     * @param intentToSend    The {@link Intent} to send upon opening up the {@link PendingIntent}.
     */
    public static void startIntentSender(
            PendingIntent pendingIntent, Intent intentToSend) {
        BillingObserver current = observer;
        if (current == null) {
            return;
        }
        current.startIntentSender(pendingIntent, intentToSend);
    }

    public static void recordPurchase(final Context context, final PurchaseState state,
                                      final String orderId, final String productId,
                                      final String packageName, final long purchaseTime,
                                      final String developerPayload) {
        // Runs off the caller's thread because savePurchase decrypts the whole table, possibly
        // more than once.
        new Thread(new Runnable() {

            @Override
            public void run() {
                int stateChangedCount;
                try {
                    PurchaseRecord record = new PurchaseRecord(state, packageName, productId, orderId,
                            purchaseTime, developerPayload);
                    stateChangedCount = BillingDatabase.getInstance(context).savePurchase(record);
                    // The lock keeps the observer from being swapped between the check and the
                    // dispatch. Dispatch only posts to a handler, so the lock is held briefly.
                    synchronized (ResponseHandler.class) {
                        if (observer != null) {
                            observer.dispatchPurchaseStateChanged(state, productId, stateChangedCount, purchaseTime, developerPayload);
                        }
                    }
                } catch (LicenseException e) {
                    Log.e("ResponseHandler", "Error reading database: corrupt? " + e.getMessage(), e);
                    // Rethrown on this background thread, which ends the thread with an uncaught
                    // exception; the observer is not notified.
                    throw new RuntimeException(e);
                }
            }

        }).start();
    }

    /**
     * Notifies the registered {@link BillingObserver} of the result of a purchase request.
     *
     * @param request The {@link RequestPurchase} instance that initiated the
     *                request.
     * @param responseCode    The responseCode from the response.
     */
    public static void notifyRequestResponse(Context context,
                                             RequestPurchase request, ResponseCode responseCode) {
        BillingObserver current = observer;
        if (current != null) {
            current.dispatchRequestResponse(request, responseCode);
        }
    }

    /**
     * Notifies the registered {@link BillingObserver} of the result of a confirm notification request.
     *
     * @param confirmRequest The {@link ConfirmNotification} instance that initiated the
     *                       request.
     * @param responseCode   The responseCode from the response.
     */
    public static void notifyConfirmResponse(Context context,
                                             ConfirmNotification confirmRequest, ResponseCode responseCode) {
        BillingObserver current = observer;
        if (current != null) {
            current.dispatchConfirmResponse(confirmRequest, responseCode);
        }
    }
}
