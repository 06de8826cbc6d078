package org.solvonex.recognizer.uitl;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.widget.TextView;

import java.util.Locale;

/**
 * Checks of the platform version and screen, and text settings that depend on them.
 */
public class DeviceUtils {

    public static boolean isFroyoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isIceCreamSandwichOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * @return true for large and extra large screens
     */
    public static boolean isLargeScreen(Context context) {
        // The size values rise from small through normal and large to extra large, so >= LARGE
        // covers the last two. An undefined size, 0, counts as not large.
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Draws the CJK characters of the view with their Japanese glyph forms.
     */
    public static void setJapaneseTextLocale(TextView textView) {
        // Only glyph choice changes. Characters shared with Chinese are drawn in their Japanese
        // forms.
        textView.setTextLocale(Locale.JAPANESE);
    }
}
