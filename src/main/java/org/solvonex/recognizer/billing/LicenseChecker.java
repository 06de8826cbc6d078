/*
 * Decides whether a package and user pair holds a license by counting its purchase records in
 * BillingDatabase, and can save a purchase record to grant one. A static flag keeps a positive
 * answer for the whole process, so later checks from any instance skip the database, while a
 * negative answer is checked again each time. checkLicense wraps the check for screens and shows a
 * dialog when stored records cannot be read.
 */
package org.solvonex.recognizer.billing;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import org.solvonex.recognizer.DialogFactory;
import org.solvonex.recognizer.ResStrings;

public class LicenseChecker {
    private static final String TAG = "h";
    /**
     * Static, so every instance shares it whatever its packageName or userId; once true it stays
     * true for the process.
     */
    private static Boolean cachedLicensed;
    private String packageName;
    private String userId;
    private BillingDatabase database;

    public LicenseChecker(Context context, final String packageName,
            final String userId) {
        this.packageName = packageName;
        this.userId = userId;
        database = BillingDatabase.getInstance(context);
    }

    public boolean checkLicense(Activity activity) {
        boolean success = false;
        try {
            success = hasLicense();
        } catch (LicenseException e) {
            Log.w(TAG, "Database corrupt or ANDROID_ID changed: "
                    + e.getMessage(), e);
            DialogFactory.createMessageDialog(activity,
                            ResStrings.license_corrupted_title,
                            ResStrings.license_corrupted_message).show();
        }
        return success;
    }

    public boolean hasLicense() throws LicenseException {
        boolean result = false;
        try {
            // Only a cached true skips the database; null or false queries it again.
            if (cachedLicensed == null || !cachedLicensed) {
                // One or more stored purchases for this pair count as licensed.
                result = (database.getPurchaseCount(packageName, userId) >= 1);
            } else {
                result = true;
            }
            cachedLicensed = result;
        } catch (SQLiteException e) {
            // A database error reports unlicensed and leaves the cache as it was.
            Log.e(TAG, e.getMessage(), e);
            return false;
        }
        return result;

    }

    public void grantLicense() {
        try {
            // Checking first stops repeated calls from saving duplicate records.
            if (!hasLicense()) {
                // Saved as PURCHASED with the current time and a fixed order string, so the next
                // count for this pair reaches 1.
                PurchaseRecord record = new PurchaseRecord(
                        BillingConstants.PurchaseState.PURCHASED,
                        packageName, userId, "999999999999999", System.currentTimeMillis(),
                        null);
                database.savePurchase(record);
            }
        } catch (LicenseException e) {
            Log.e(TAG, "DB corrupt?: " + e.getMessage());
            throw new RuntimeException(e);
        }

    }

    public String getUserId() {
        return userId;
    }

}
