/*
 * Abstract upgrade screen that sells one in-app product, whose id the subclass supplies through
 * getSku. onCreate binds the views and starts the billing helper. Once setup succeeds, the
 * inventory query either shows the premium state, shows the offer with its price, or hands an
 * owned purchase to SavePurchaseTask. The upgrade button opens an info dialog whose OK button
 * launches the purchase flow with request code 10001; onActivityResult passes that reply to the
 * helper, which calls purchaseListener. SavePurchaseTask checks the signature and stores the
 * purchase in the background, then updates the screen.
 */
package org.solvonex.recognizer.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

import org.solvonex.recognizer.DialogFactory;
import org.solvonex.recognizer.LayoutRes;
import org.solvonex.recognizer.PreferencesBase;
import org.solvonex.recognizer.RecognizerApplication;
import org.solvonex.recognizer.ResStrings;
import org.solvonex.recognizer.ViewIds;
import org.solvonex.recognizer.billing.s.BillingHelper;
import org.solvonex.recognizer.billing.s.BillingHelper.InventoryListener;
import org.solvonex.recognizer.billing.s.BillingHelper.PurchaseListener;
import org.solvonex.recognizer.billing.s.BillingHelper.SetupFinishedListener;
import org.solvonex.recognizer.billing.s.BillingInventory;
import org.solvonex.recognizer.billing.s.BillingPurchase;
import org.solvonex.recognizer.billing.s.BillingResult;
import org.solvonex.recognizer.billing.iab.BillingSkuDetails;

public abstract class UpgradeActivityV3 extends UpgradeActivityBase implements
        View.OnClickListener {
    private static final String LOG_TAG = UpgradeActivityV3.class
            .getSimpleName();
    private Button upgradeButton, restoreButton;
    private TextView priceText, messageText, messageHeader, noBillingMessage,
            premiumMessage;
    /**
     * Formatted price text set by the inventory query; until then it is null, and showUpgradeOffer
     * leaves the price view hidden.
     */
    private String price;
    /**
     * At most one save task is referenced at a time; a new one cancels and replaces the previous.
     */
    private SavePurchaseTask purchaseTask;
    /**
     * Created in onCreate, then disposed and set to null in onDestroy; onActivityResult ignores
     * results once it is null.
     */
    private BillingHelper iabHelper;

    /**
     * Receives the result of the inventory query that startIabSetup starts after a successful
     * setup.
     */
    InventoryListener inventoryListener = new InventoryListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result,
                BillingInventory inv) {
            if (result.isFailure()) {
                // Oh noes, there was a problem.
                Log.w(LOG_TAG, "Failed to query IAB inventory: " + result);
                // Dialog 2 reports the failed query, but it is not shown on an activity that is
                // already finishing.
                if (!isFinishing())
                    showDialog(2);
                return;
            } else {
                String sku = getSku();

                // Do we have the premium upgrade?
                BillingSkuDetails premiumDetails = inv
                        .getSkuDetails(sku);
                // The price text is replaced only when the store returned a price; otherwise the
                // earlier value, possibly null, is kept.
                if (premiumDetails.getPrice() != null) {
                    price = getString(ResStrings.upgrade_price, premiumDetails.getPrice());
                }

                try {
                    // A license already stored on the device takes precedence over what the store
                    // reports.
                    if (RecognizerApplication.getInstance().getBilling().hasLicense()) {
                        showPremiumState();
                    } else if (inv.hasPurchase(sku)
                            && !RecognizerApplication.getInstance().getBilling().hasLicense()) {
                        // Reached when the store lists a purchase of this product but no license
                        // is stored locally, so the purchase gets stored now.
                        BillingPurchase premiumPurchase = inv
                                .getPurchase(sku);
                        // Purchased (0) and refunded (2) purchases are stored;
                        // any other state shows the upgrade offer.
                        if (premiumPurchase.getPurchaseState() != 0
                                && premiumPurchase.getPurchaseState() != 2) {
                            showUpgradeOffer();
                        } else {
                            // Any running save task is cancelled before a new one starts for this
                            // purchase.
                            if (purchaseTask != null) {
                                purchaseTask.cancel(true);
                                purchaseTask = null;
                            }
                            purchaseTask = new SavePurchaseTask(
                                    UpgradeActivityV3.this, premiumPurchase);
                            purchaseTask.execute();
                        }
                    } else {
                        showUpgradeOffer();
                    }
                } catch (LicenseException e) {
                    DialogFactory.createMessageDialog(UpgradeActivityV3.this,
                                    ResStrings.license_corrupted_title,
                                    ResStrings.license_corrupted_message).show();
                }
            }
        }
    };

    /**
     * Called by the helper when the purchase flow launched from createUpgradeDialog ends.
     */
    PurchaseListener purchaseListener = new PurchaseListener() {

        @Override
        public void onIabPurchaseFinished(BillingResult result,
                BillingPurchase info) {
            // Hides the progress shown at launch, whatever the outcome.
            hideProgress();

            if (result.isFailure()) {
                // Any failure, including the user backing out, resets to the upgrade offer and
                // shows the cancelled toast.
                onPurchaseCancelled();
                return;
            }

            // Only this screen's product is stored; other product ids are just logged.
            if (info.getSku().equals(getSku())) {
                // successfully purchased upgrade
                if (purchaseTask != null) {
                    purchaseTask.cancel(true);
                    purchaseTask = null;
                }
                purchaseTask = new SavePurchaseTask(UpgradeActivityV3.this,
                        info);
                purchaseTask.execute();
            } else {
                Log.w(LOG_TAG, "Uknown product ID: " + info.getSku());
            }
        }
    };

    /**
     * Static nested class, so it reaches the activity only through its own field. It checks the
     * purchase signature and saves the record in the background; lastError records any exception
     * so onPostExecute can tell a failure from a rejected signature.
     */
    static class SavePurchaseTask extends AsyncTask<Void, Void, Boolean> {
        private UpgradeActivityV3 activity;
        private BillingPurchase purchase;
        private Exception lastError;

        SavePurchaseTask(UpgradeActivityV3 activity,
                BillingPurchase purchase) {
            super();
            this.activity = activity;
            this.purchase = purchase;
        }

        /**
         * Returns false without storing anything when the signature check fails, true after a
         * successful save, and false with lastError set when anything throws.
         */
        @Override
        protected Boolean doInBackground(Void... params) {

            try {

                // check the signature against the base64 string, before storing
                // the license
                if (!BillingVerifier.verifyLicense(purchase.getOriginalJson(),
                        purchase.getSignature())) {
                    return false;
                }

                // The order ID is stored, not the user ID, and the purchase state code is mapped
                // to a state through PurchaseRecord.
                PurchaseRecord licenseRecord = new PurchaseRecord(
                        PurchaseRecord.stateFromCode(purchase.getPurchaseState()),
                        purchase.getPackageName(), purchase.getSku(),
                        purchase.getOrderId(), purchase.getPurchaseTime(),
                        null);

                // The save runs on the background thread, using the application context rather
                // than the activity.
                BillingDatabase.getInstance(
                        activity.getApplicationContext()).savePurchase(
                        licenseRecord);

                return true;
            } catch (LicenseException e) {
                lastError = e;
                Log.e(LOG_TAG, "Error reading database: corrupt? "
                        + e.getMessage(), e);
            } catch (Exception e) {
                lastError = e;
                Log.e(LOG_TAG, "Error: " + e.getMessage(), e);
            }
            return false;
        }

        /**
         * Shows the indeterminate progress indicator on the UI thread before the background work
         * starts.
         */
        @SuppressWarnings("deprecation")
        @Override
        public void onPreExecute() {
            activity.setSupportProgressBarIndeterminateVisibility(true);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onPostExecute(Boolean purchased) {
            if (activity == null) {
                return;
            }
            activity.setSupportProgressBarIndeterminateVisibility(false);

            // An exception takes precedence over the result: the corrupted-license dialog is shown
            // and the screen is left unchanged.
            if (lastError != null) {
                DialogFactory.createMessageDialog(activity,
                                ResStrings.license_corrupted_title,
                                ResStrings.license_corrupted_message).show();
                return;
            }

            // A stored purchase goes through onRefundHandled, which calls handleRefund(false) and
            // so shows the premium state without the refund toast; a rejected signature resets to
            // the upgrade offer.
            if (purchased.booleanValue()) {
                activity.onRefundHandled();
            } else {
                activity.resetPurchase();

            }
        }

    }

    /**
     * Builds the info dialog that stands before the purchase; only its OK button starts the flow.
     */
    private Dialog createUpgradeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        return builder
                .setTitle(ResStrings.upgrade_info_dialog_title)
                .setMessage(ResStrings.upgrade_info_dialog_message)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(ResStrings.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                String developerPayload = null;
                                try {
                                    // Attaches the diagnostic report JSON as the developer payload
                                    // when it is short enough.
                                    developerPayload = DiagnosticReport.create(
                                            UpgradeActivityV3.this)
                                            .toReportString();
                                    // A payload longer than 256 characters is dropped and the
                                    // purchase goes ahead with null; errors while building the
                                    // report are likewise logged and ignored.
                                    if (developerPayload.length() > 256) {
                                        Log.w(LOG_TAG,
                                                String.format(
                                                        "developerPayload too long: %d bytes (max %d bytes), skipping",
                                                        developerPayload
                                                                .length(), 256));
                                        developerPayload = null;
                                    }
                                } catch (Exception e) {
                                    Log.w(LOG_TAG,
                                            "Failed to generate developer payload, ignoring: "
                                                    + e.getMessage(), e);
                                }

                                try {
                                    // The button is disabled while the flow runs; showUpgradeOffer
                                    // enables it again.
                                    upgradeButton.setEnabled(false);
                                    showProgress(getResources().getString(
                                            ResStrings.waiting_for_market_response));
                                    iabHelper.checkSetup();
                                    // Request code 10001 must match the check in onActivityResult,
                                    // or the store's reply never reaches the helper.
                                    iabHelper.launchPurchaseFlow(
                                            UpgradeActivityV3.this, getSku(),
                                            10001, purchaseListener,
                                            developerPayload);
                                } catch (Exception e) {
                                    // Any error from checkSetup or the launch hides the progress
                                    // and shows dialog 2, so the user is not left waiting.
                                    Log.w(LOG_TAG,
                                            "Error calling request purchase: "
                                                    + e.getMessage(), e);
                                    hideProgress();
                                    showDialog(2);
                                }
                            }
                        }).create();
    }

    /**
     * Starts the billing helper and, on success, queries the inventory for this screen's product.
     * Called from onCreate and again from restoreTransactions, so restoring runs the same
     * owned-purchase handling in inventoryListener.
     */
    private void startIabSetup() {

        iabHelper.startSetup(new SetupFinishedListener() {

            @Override
            public void onIabSetupFinished(BillingResult result) {
                // On failure it shows dialog 1, unless the activity is finishing, and leaves the
                // upgrade button disabled.
                if (!result.isSuccess()) {
                    if (!isFinishing()) {
                        showDialog(1);
                    }
                    return;
                }
                // The upgrade button is enabled only here, after a successful setup, so a purchase
                // cannot be launched before the helper is ready.
                upgradeButton.setEnabled(true);
                iabHelper.queryInventoryAsync(true,
                        Arrays.asList(getSku()), inventoryListener);
            }
        });

    }

    /**
     * Shows the offer text and upgrade button and hides the premium message, the no-billing
     * message and the restore button; the price appears only once the inventory query has set it.
     */
    @Override
    protected void showUpgradeOffer() {
        messageHeader.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.VISIBLE);
        styleMessage(messageText);
        noBillingMessage.setVisibility(View.GONE);
        premiumMessage.setVisibility(View.GONE);
        upgradeButton.setVisibility(View.VISIBLE);
        upgradeButton.setEnabled(true);
        restoreButton.setEnabled(false);
        restoreButton.setVisibility(View.GONE);
        if (price != null) {
            priceText.setText(price);
            priceText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        // Progress is hidden for every result, including ones not handled here.
        hideProgress();
        if (iabHelper == null) {
            return;
        }

        // Only successful results with request code 10001 are given to the helper. Other results,
        // including cancellations, go neither to the helper nor to super, so they produce no
        // purchaseListener call from here.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10001) {
                if (!iabHelper.handleActivityResult(requestCode, resultCode,
                        intent)) {
                    // When the helper does not claim the result, it is passed to the superclass.
                    super.onActivityResult(requestCode, resultCode, intent);
                } else {
                    Log.d(LOG_TAG, "onActivityResult handled by IABUtil.");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Upgrade opens the info dialog first rather than buying directly; restore runs billing
        // setup again.
        if (v.getId() == ViewIds.upgrade_button) {
            createUpgradeDialog().show();
        } else if (v.getId() == ViewIds.restore_transactions_button) {
            restoreTransactions();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.upgrade);

        // Start the purchase database
        BillingDatabase.getInstance(this);
        messageHeader = (TextView) findViewById(ViewIds.upgrade_message_header);
        messageText = (TextView) findViewById(ViewIds.upgrade_message_text);
        styleMessage(messageText);
        premiumMessage = (TextView) findViewById(ViewIds.premium_message_text);
        noBillingMessage = (TextView) findViewById(ViewIds.no_billing_response_message_text);
        priceText = (TextView) findViewById(ViewIds.upgrade_price);
        
        upgradeButton = (Button) findViewById(ViewIds.upgrade_button);
        upgradeButton.setOnClickListener(this);
        // Stays disabled until billing setup succeeds in startIabSetup.
        upgradeButton.setEnabled(false);
        restoreButton = (Button) findViewById(ViewIds.restore_transactions_button);
        restoreButton.setOnClickListener(this);

        iabHelper = new BillingHelper(this);
        iabHelper.enableDebugLogging(false);

        startIabSetup();

    }

    @Override
    public void onDestroy() {
        if (iabHelper != null) {
            iabHelper.dispose();
        }
        // Setting the field to null is what makes onActivityResult return early after the activity
        // is destroyed.
        iabHelper = null;
        super.onDestroy();
    }

    /**
     * Refreshes the screen from the locally stored license each time the activity comes to the
     * front, before any store answer arrives.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (RecognizerApplication.getInstance().getBilling().hasLicense()) {
                showPremiumState();
            } else {
                showUpgradeOffer();
            }
        } catch (LicenseException e) {
            Log.e(LOG_TAG, "Error: " + e.getMessage(), e);
            DialogFactory.createMessageDialog(this,
                            ResStrings.license_corrupted_title,
                            ResStrings.license_corrupted_message).show();
        }
    }

    /**
     * Sets the setBrightness preference to 0 and returns to the upgrade offer.
     */
    protected void resetPurchase() {
        PreferencesBase.setBrightness(this, 0L);
        showUpgradeOffer();
    }

    /**
     * Resets the screen to the offer, hides progress, and tells the user with a long toast that
     * the purchase was cancelled.
     */
    public void onPurchaseCancelled() {
        resetPurchase();
        hideProgress();
        Toast.makeText(this, ResStrings.purchase_cancelled, Toast.LENGTH_LONG).show();
    }

    /**
     * Called after a purchase is saved; passing false means no refund toast is shown.
     */
    public void onRefundHandled() {
        handleRefund(false);
    }

    protected void restoreTransactions() {
        // Works only when isPdiEnabled is false and a network is available; otherwise the button
        // does nothing.
        if (!PreferencesBase.isPdiEnabled(this)
                && RecognizerApplication.isNetworkAvailable(this)) {
            Toast.makeText(this, ResStrings.restoring_transactions, Toast.LENGTH_LONG)
                    .show();
            startIabSetup();
        }
    }

    /**
     * Shows the premium header and message, and hides and disables both buttons and the price.
     */
    protected void showPremiumState() {
        messageHeader.setVisibility(View.VISIBLE);
        messageHeader.setText(ResStrings.premimum_version_name);
        messageText.setVisibility(View.GONE);
        noBillingMessage.setVisibility(View.GONE);
        premiumMessage.setVisibility(View.VISIBLE);
        upgradeButton.setVisibility(View.GONE);
        upgradeButton.setEnabled(false);
        restoreButton.setEnabled(false);
        restoreButton.setVisibility(View.GONE);
        priceText.setVisibility(View.GONE);
    }

    /**
     * Resets the setBrightness preference, shows the premium state and hides progress; only with
     * true does it also show the refunded toast.
     */
    protected void handleRefund(boolean refunded) {
        PreferencesBase.setBrightness(this, 0L);
        showPremiumState();
        hideProgress();
        if (refunded) {
            Toast.makeText(this, ResStrings.purchase_refunded, Toast.LENGTH_LONG)
                    .show();
        }
    }
}
