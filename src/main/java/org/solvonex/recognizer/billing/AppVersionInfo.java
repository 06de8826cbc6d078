/*
 * Holds the package name, version name and version code read from an Android PackageInfo, and
 * turns them into a JSON object for diagnostics; because the constructor is private, the static
 * factories are the only way to build one.
 */
package org.solvonex.recognizer.billing;

import android.content.pm.PackageInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionInfo {
    private String packageName;
    private String versionName;
    private String versionCode;

    private AppVersionInfo() {
        super();
    }

    public static AppVersionInfo fromPackageInfo(PackageInfo packageInfo) {
        return fromPackageInfo(packageInfo, true);
    }

    public static AppVersionInfo fromPackageInfo(PackageInfo packageInfo,
            boolean includePackageName) {
        AppVersionInfo result = new AppVersionInfo();
        // When this is false, packageName stays null, and toJson then leaves the key out, because
        // org.json's put removes the mapping for a null value.
        if (includePackageName) {
            result.packageName = packageInfo.packageName;
        }
        result.versionName = packageInfo.versionName;
        // Stored as text, so version code 42 becomes "42".
        result.versionCode = Integer.toString(packageInfo.versionCode);

        return result;
    }

    public String getVersionName() {
        return this.versionName;
    }

    public String getVersionCode() {
        return this.versionCode;
    }

    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("packageName", packageName);
            result.put("versionName", this.versionName);
            result.put("versionCode", this.versionCode);
        } catch (JSONException e) {
            // No idea why this would happen
            throw new RuntimeException(e);
        }
        return result;
    }

}
