package org.solvonex.recognizer.uitl;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Hands new files to the media scanner, so they show up over USB without a reboot.
 */
public class MediaScanUtils {

    public static void scanMediaFile(Context context, String path) {
        // The scan runs in the background. A null type array lets the scanner infer each type from
        // the file extension, and no callback reports when it finishes.
        MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
    }
}
