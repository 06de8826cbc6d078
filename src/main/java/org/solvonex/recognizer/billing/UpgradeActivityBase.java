package org.solvonex.recognizer.billing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Window;
import android.widget.TextView;

import org.solvonex.recognizer.ActionBarActivity;
import org.solvonex.recognizer.ResStrings;

/**
 * Base of the upgrade screens: the premium product from the subclass, a progress dialog while the
 * store works, and the dialogs shown when billing cannot be set up (1) or a store request fails
 * (2).
 */
public abstract class UpgradeActivityBase extends ActionBarActivity {
    /**
     * At most one dialog at a time; showProgress dismisses the earlier one first.
     */
    private ProgressDialog progressDialog;

    protected abstract String getPremiumProductId();

    public abstract void onPurchaseResult(String productId, String purchaseToken);

    protected abstract void showUpgradeOffer();

    /**
     * The SKU sold on this screen is the premium product.
     */
    protected String getSku() {
        return getPremiumProductId();
    }

    /**
     * Links in the message can be followed.
     */
    protected void styleMessage(TextView message) {
        message.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @SuppressWarnings("deprecation")
    protected void showProgress(String message) {
        hideProgress();
        // Indeterminate progress with no title.
        progressDialog = ProgressDialog.show(this, null, message, true);
    }

    /**
     * Safe to call when no progress dialog is showing.
     */
    protected void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids 1 and 2 are the dialog ids given to showDialog. Any other id falls back to the
        // platform.
        switch (id) {
            case 1:
                return createBillingDialog(ResStrings.billing_not_supported_message);
            case 2:
                return createBillingDialog(ResStrings.billing_error_message);
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * An alert whose single OK button only dismisses it.
     */
    private Dialog createBillingDialog(int messageId) {
        return new AlertDialog.Builder(this)
                .setTitle(ResStrings.upgrade_info_dialog_title)
                .setMessage(messageId)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(ResStrings.ok, null)
                .create();
    }
}
