/*
 * Builds a JSON report that combines the app's version info, read through the Context's
 * PackageManager, with the device's build info. toReportString gives the compact text form, which
 * the upgrade screen attaches as the purchase payload.
 */
package org.solvonex.recognizer.billing;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class DiagnosticReport {
    private AppVersionInfo appInfo;
    private DeviceInfo deviceInfo;

    private DiagnosticReport() {
        super();
    }

    public static DiagnosticReport create(Context context) {
        // Callers outside the class always get a report without the package name.
        return create(context, false);
    }

    private static DiagnosticReport create(Context context,
            boolean includePackageName) {
        DiagnosticReport result = new DiagnosticReport();
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            result.appInfo = AppVersionInfo.fromPackageInfo(packageInfo,
                    includePackageName);
            result.deviceInfo = DeviceInfo.create();
        } catch (PackageManager.NameNotFoundException e) {
            // Should never happen
            throw new RuntimeException(e);
        }
        return result;
    }

    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            // Nests the two parts under "appProperties" and "deviceProperties"; both fields are
            // set by create, which is the only way to get an instance.
            result.put("appProperties", appInfo.toJson());
            result.put("deviceProperties", deviceInfo.toJson());
        } catch (JSONException e) {
            // No idea why this would happen
            throw new RuntimeException(e);
        }
        return result;
    }

    public String toReportString() {
        return toJson().toString();
    }

}
