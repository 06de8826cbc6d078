package org.solvonex.recognizer.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Method;

import org.solvonex.recognizer.billing.BillingConstants.PurchaseState;
import org.solvonex.recognizer.billing.BillingConstants.ResponseCode;
import org.solvonex.recognizer.billing.BillingService.ConfirmNotification;
import org.solvonex.recognizer.billing.BillingService.RequestPurchase;

/**
 * Base class for observers that are notified of billing events on the given Handler.
 */
public abstract class BillingObserver {

    /**
     * Matches startIntentSender(IntentSender, Intent, int flagsMask, int flagsValues, int
     * extraFlags).
     */
    private final static Class<?>[] START_INTENT_SENDER_PARAM_TYPES = {
            IntentSender.class, Intent.class, int.class, int.class,
            int.class };

    private final Handler handler;
    private final Activity activity;
    private Method startIntentSenderMethod;
    /**
     * This array is reused on every call, so startIntentSender must not run on two threads at
     * once.
     */
    private Object[] startIntentSenderArgs = new Object[5];

    /**
     * Constructor.
     *
     * @param activity The client's Activity.
     * @param handler  A Handler that will be used to post message back to the Activity.
     */
    public BillingObserver(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        // The reflective lookup happens once per observer, not once per purchase.
        findStartIntentSenderMethod();
    }

    /**
     * Every callback runs on the handler's thread, not on the thread that reported the event.
     */
    private void post(final Runnable runable) {
        handler.post(runable);
    }

    /**
     * Called when a response to a purchase request is received.
     *
     * @param request The {@link RequestPurchase} instance that contains information
     *                about the request.
     * @param responseCode    The response code for the request.
     */
    public abstract void onRequestResponse(final RequestPurchase request,
            final ResponseCode responseCode);

    /**
     * Called when the list of in-app items owned by the user changes.
     */
    public abstract void onPurchaseStateChanged(PurchaseState state, String productId, int stateChangedCount, long purchaseTime, String developerPayload);

    /**
     * Called when a response to a restore transactions request is received.
     *
     * @param restored true if past transactions have been restored to this device, false otherwise.
     */
    public abstract void onRestoreTransactions(boolean restored);

    /**
     * Called when a response to a confirm notifications request is received.
     *
     * @param confirmRequest The {@link ConfirmNotification} instance containing information about
     *                       the request.
     * @param responseCode           The responseCode for the request.
     */
    public abstract void onConfirmResponse(ConfirmNotification confirmRequest,
            ResponseCode responseCode);

    void dispatchRestoreTransactions(final boolean restored) {
        post(new Runnable() {
            @Override
            public void run() {
                onRestoreTransactions(restored);
            }
        });
    }

    /**
     * Looks up Activity.startIntentSender by reflection; stays null if it is not available.
     */
    private void findStartIntentSenderMethod() {
        try {
            // getMethod also finds inherited public methods. If the method is missing or access is
            // denied, the field stays null and the fallback below is used.
            startIntentSenderMethod = activity.getClass().getMethod(
                    "startIntentSender", START_INTENT_SENDER_PARAM_TYPES);
        } catch (SecurityException e) {
            startIntentSenderMethod = null;
        } catch (NoSuchMethodException e) {
            startIntentSenderMethod = null;
        }
    }

    void dispatchPurchaseStateChanged(final PurchaseState state, final String productId, final int stateChangedCount, final long purchaseTime, final String developerPayload) {
        post(new Runnable() {
            @Override
            public void run() {
                onPurchaseStateChanged(state, productId, stateChangedCount, purchaseTime, developerPayload);
            }
        });
    }

    void dispatchRequestResponse(final RequestPurchase request, final ResponseCode responseCode) {
        post(new Runnable() {
            @Override
            public void run() {
                onRequestResponse(request, responseCode);
            }
        });
    }

    void dispatchConfirmResponse(final ConfirmNotification confirm, final ResponseCode responseCode) {
        post(new Runnable() {
            @Override
            public void run() {
                onConfirmResponse(confirm, responseCode);
            }
        });
    }

    void startIntentSender(PendingIntent pendingIntent, Intent intent) {
        if (startIntentSenderMethod != null) {
            try {
                startIntentSenderArgs[0] = pendingIntent.getIntentSender();
                startIntentSenderArgs[1] = intent;
                // The flag mask, flag values and extra flags are all 0, so no intent flags are
                // changed. The values are boxed to Integer for invoke.
                startIntentSenderArgs[2] = 0;
                startIntentSenderArgs[3] = 0;
                startIntentSenderArgs[4] = 0;
                startIntentSenderMethod.invoke(activity, startIntentSenderArgs);
            } catch (Exception e) {
                Log.e("PurchaseObserver", "error starting activity", e);
            }
        } else {
            // Without startIntentSender, send the pending intent directly.
            try {
                // Request code 0. The activity serves as the context for filling in the intent.
                pendingIntent.send(activity, 0 /* code */, intent);
            } catch (PendingIntent.CanceledException e) {
                Log.e("PurchaseObserver", "error starting activity", e);
            }
        }
    }
}
