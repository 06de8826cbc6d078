/*
 * Reads the device's manufacturer, model and build and OS details from android.os.Build when
 * create is called, and turns them into JSON for diagnostic reports. Because the constructor is
 * private, create is the only way to build one, and the values do not change after that.
 */
package org.solvonex.recognizer.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    private String manufacturer;
    private String model;
    private String deviceDescription;
    private String releaseInfo;

    private DeviceInfo() {
        super();
    }

    public static DeviceInfo create() {
        DeviceInfo result = new DeviceInfo();

        result.manufacturer = android.os.Build.MANUFACTURER;
        result.model = android.os.Build.MODEL;
        // Brand, device and product joined with slashes, for example "brand/device/product".
        result.deviceDescription = String.format("%s/%s/%s", android.os.Build.BRAND,
                android.os.Build.DEVICE, android.os.Build.PRODUCT);
        // Release, codename and incremental build joined the same way, for example "7.0/REL/1234".
        result.releaseInfo = String.format("%s/%s/%s", android.os.Build.VERSION.RELEASE,
                android.os.Build.VERSION.CODENAME, android.os.Build.VERSION.INCREMENTAL);
        return result;
    }

    /**
     * @return the releaseInfo
     */
    public String getReleaseInfo() {
        return releaseInfo;
    }

    /**
     * @return the deviceDescription
     */
    public String getDeviceDescription() {
        return deviceDescription;
    }

    /**
     * @return the manufacturer
     */
    public String getManufacturer() {
        return manufacturer;
    }

    /**
     * @return the model
     */
    public String getModel() {
        return model;
    }

    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("manufacturer", this.manufacturer);
            result.put("model", this.model);
            // The JSON keys differ from the field names: the description goes under "deviceInfo"
            // and the release info under "androidVersion", so readers of the report must use these
            // keys.
            result.put("deviceInfo", this.deviceDescription);
            result.put("androidVersion", this.releaseInfo);
        } catch (JSONException e) {
            // No idea why this would happen
            throw new RuntimeException(e);
        }
        return result;
    }
}
