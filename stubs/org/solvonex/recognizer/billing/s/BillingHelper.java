package org.solvonex.recognizer.billing.s;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.solvonex.recognizer.billing.iab.BillingSkuDetails;

/**
 * Stand-in for the in-app billing helper on Google Play's billing service, which cannot be had
 * here. It answers unpaid: setup succeeds, every product has a price, the inventory holds only the
 * purchases added with {@link #addPurchase} (none unless a test adds one), and a purchase flow
 * never completes. Results reach the listeners on the main thread, as the store's would.
 */
public class BillingHelper {
    private static final String TAG = "BillingHelper";

    /** The price of every product in this stand-in's catalogue. */
    private static final String PRICE = "US$2.99";

    /** The purchases the store knows for this user, kept in the app's own preferences. */
    private static final String STORE = "billing_store";

    public interface SetupFinishedListener {
        default void onIabSetupFinished(BillingResult result) {
        }

        /** The same event under the name the main screen uses. */
        default void onSetupFinished(BillingResult result) {
        }
    }

    public interface InventoryListener {
        default void onQueryInventoryFinished(BillingResult result, BillingInventory inv) {
        }

        /** The same event under the name the main screen uses. */
        default void onInventoryLoaded(BillingResult result, BillingInventory inv) {
        }
    }

    public interface PurchaseListener {
        void onIabPurchaseFinished(BillingResult result, BillingPurchase info);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private boolean disposed;
    private boolean debugLog;

    public BillingHelper(Activity activity) {
        context = activity.getApplicationContext();
    }

    /** Adds a purchase to the store's records for this user; only a test calls this. */
    public static void addPurchase(Context context, String originalJson, String signature) {
        SharedPreferences store = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
        try {
            JSONArray purchases = new JSONArray(store.getString("purchases", "[]"));
            purchases.put(new JSONObject().put("json", originalJson).put("signature", signature));
            store.edit().putString("purchases", purchases.toString()).commit();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void startSetup(final SetupFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                setupDone = true;
                BillingResult result = new BillingResult(0, "Setup successful.");
                logDebug(result.toString());
                listener.onIabSetupFinished(result);
                listener.onSetupFinished(result);
            }
        });
    }

    /** The same call as startSetup, under the name the main screen uses. */
    public void setupFinished(SetupFinishedListener listener) {
        startSetup(listener);
    }

    public void checkSetup() {
        if (!setupDone) {
            throw new IllegalStateException("Billing helper is not set up.");
        }
    }

    public void queryInventoryAsync(InventoryListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
            final InventoryListener listener) {
        checkSetup();
        post(new Runnable() {
            @Override
            public void run() {
                BillingResult result;
                BillingInventory inv = new BillingInventory();
                try {
                    List<String> skus = new ArrayList<>();
                    for (BillingPurchase purchase : readPurchases()) {
                        inv.addPurchase(purchase);
                        skus.add(purchase.getSku());
                    }
                    if (querySkuDetails) {
                        if (moreSkus != null) {
                            skus.addAll(moreSkus);
                        }
                        for (String sku : skus) {
                            inv.addSkuDetails(sku, new BillingSkuDetails(PRICE));
                        }
                    }
                    result = new BillingResult(0, "Inventory refresh successful.");
                } catch (JSONException e) {
                    result = new BillingResult(6, "Error reading purchases: " + e.getMessage());
                }
                logDebug(result.toString());
                listener.onQueryInventoryFinished(result, inv);
                listener.onInventoryLoaded(result, inv);
            }
        });
    }

    /** There is no store screen to buy on, so the flow ends at once without a purchase. */
    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
            final PurchaseListener listener, String developerPayload) {
        checkSetup();
        post(new Runnable() {
            @Override
            public void run() {
                BillingResult result = new BillingResult(1, "Purchase of " + sku + " not completed.");
                logDebug(result.toString());
                listener.onIabPurchaseFinished(result, null);
            }
        });
    }

    /** No flow is ever left waiting for a result, so there is none to handle. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
        setupDone = false;
        handler.removeCallbacksAndMessages(null);
    }

    private List<BillingPurchase> readPurchases() throws JSONException {
        SharedPreferences store = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
        JSONArray stored = new JSONArray(store.getString("purchases", "[]"));
        List<BillingPurchase> purchases = new ArrayList<>();
        for (int i = 0; i < stored.length(); i++) {
            JSONObject entry = stored.getJSONObject(i);
            purchases.add(new BillingPurchase(entry.getString("json"), entry.getString("signature")));
        }
        return purchases;
    }

    private void post(Runnable task) {
        if (disposed) {
            throw new IllegalStateException("Billing helper was disposed of.");
        }
        handler.post(task);
    }

    private void logDebug(String message) {
        if (debugLog) {
            Log.d(TAG, message);
        }
    }
}
