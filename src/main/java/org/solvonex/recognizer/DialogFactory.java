/*
 * Builds the app's alert dialogs and records one-time tips. Each create method only configures and
 * returns a dialog, leaving show to the caller. showTipOnce ties isTipShown, markTipShown and
 * createTipDialog together. The shown flags are kept in default shared preferences under
 * "pref_tip_shown_" plus the tip key.
 */
package org.solvonex.recognizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.util.Log;

/**
 * Provide utility functions for creating dialog boxes
 *
 */
public class DialogFactory {
    private static final String TAG = "f";

    static String getTag() {
        return TAG;
    }

    public static void markTipShown(Context context, String tipKey) {
        SharedPreferences pref = getPreferences(context);

        // Must match the key built in isTipShown, otherwise a marked tip would still read as
        // unshown.
        String tipPrefKey = "pref_tip_shown_" + tipKey;
        pref.edit().putBoolean(tipPrefKey, true).commit();
    }

    public static Dialog createNotEnoughSpaceDialog(Activity activity, long dataSize,
            long freeSpace) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(StringRes.not_enough_space);
        dialogBuilder.setPositiveButton(StringRes.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The message template receives both sizes as readable strings from
        // Formatter.formatFileSize, data size first and free space second.
        dialogBuilder.setMessage(String.format(activity.getResources().getString(
                StringRes.not_enough_space_message),
                Formatter.formatFileSize(activity, dataSize), Formatter.formatFileSize(activity,
                        freeSpace)));
        dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

        return dialogBuilder.create();
    }

    /**
     * A plain dialog with a title, a message and an OK button that only dismisses it.
     */
    public static AlertDialog createMessageDialog(Activity activity, int titleId, int messageId) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(titleId);
        dialogBuilder.setMessage(messageId);
        dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        dialogBuilder.setPositiveButton(StringRes.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return dialogBuilder.create();
    }

    /**
     * Has no buttons, so the user can only close it by cancelling it, for example with the back
     * key.
     */
    public static Dialog createTipDialog(Context context, int tipMessageId) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage(tipMessageId);

        dialogBuilder.setTitle(StringRes.tip);
        dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);

        return dialogBuilder.create();
    }

    public static Dialog createFinishDialog(final Activity activity, int titleId, int messageId) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setMessage(messageId);

        dialogBuilder.setTitle(titleId);
        dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

        dialogBuilder.setPositiveButton(StringRes.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK finishes the whole activity instead of only closing the dialog.
                activity.finish();
            }

        });
        // Not cancelable, so back cannot close it; OK, which finishes the activity, is the only
        // way out.
        dialogBuilder.setCancelable(false);

        return dialogBuilder.create();
    }

    /**
     * An upgrade prompt whose "not now" button only dismisses it and leaves the activity running.
     */
    public static Dialog createUpgradeDialog(Activity activity, int messageId) {
        return createUpgradeDialogWithExit(activity, messageId, false);
    }

    public static Dialog createUpgradeDialogWithExit(final Activity activity, int messageId,
            final boolean finishOnNotNow) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(StringRes.upgrade_dialog_title);
        dialogBuilder.setPositiveButton(StringRes.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String packageName = activity.getApplication().getPackageName();
                Log.d(getTag(), "packageName: " + packageName);

                // The upgrade screen is reached through an implicit intent whose action is the
                // running package name followed by ".UPGRADE".
                Intent intent = new Intent(packageName + ".UPGRADE");
                activity.startActivity(intent);
            }
        });
        dialogBuilder.setNegativeButton(StringRes.not_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // When finishOnNotNow is set, declining also finishes the activity.
                if (finishOnNotNow) {
                    activity.finish();
                }
            }
        });
        // The text of messageId is inserted into the upgrade template as its only argument.
        dialogBuilder.setMessage(String.format(activity.getResources().getString(
                StringRes.upgrade_dialog_message), activity.getResources().getString(messageId)));
        dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);

        return dialogBuilder.create();
    }

    public static void showTipOnce(Activity activity, String tipKey, int tipMessageId) {
        if (!isTipShown(activity, tipKey)) {
            // The flag is stored before the check for a finishing activity, so a tip skipped
            // because the activity was finishing is never offered again.
            markTipShown(activity, tipKey);

            Dialog tipDialog = createTipDialog(activity, tipMessageId);
            if (!activity.isFinishing()) {
                tipDialog.show();
            }
        }
    }

    public static boolean isTipShown(Context context, String tipKey) {
        SharedPreferences pref = getPreferences(context);

        String tipPrefKey = "pref_tip_shown_" + tipKey;
        // A missing key reads as false, so every tip counts as unshown until markTipShown runs for
        // it.
        return pref.getBoolean(tipPrefKey, false);
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

}
