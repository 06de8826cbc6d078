/*
 * Wraps a parsed server reply and reads its fields only when asked; a missing or mistyped field
 * surfaces as an unchecked RuntimeException, and isOk treats a status code of 0 as success.
 */
package org.solvonex.recognizer.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseResponse {
    private JSONObject json;

    public LicenseResponse(JSONObject json) {
        this.json = json;
    }

    public String getProductId() {
        try {
            return json.getString("productId");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public int getStatusCode() {
        try {
            return json.getInt("statusCode");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
    
    public boolean isOk() {
        return getStatusCode() == 0;
    }

}
