package org.solvonex.recognizer.uitl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Helpers for finding out which intents can be handled on this device.
 */
public class IntentUtils {

    /**
     * @return true if an app store is installed that can open this app's market page
     */
    public static boolean hasMarketApp(Context ctx) {
        Intent market = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + ctx.getPackageName()));
        PackageManager pm = ctx.getPackageManager();
        // MATCH_DEFAULT_ONLY counts only activities that startActivity could pick for this intent.
        return !pm.queryIntentActivities(market, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
