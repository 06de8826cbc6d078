/*
 * Holds one order's fields and converts them to and from a JSON string with the same keys that
 * BillingVerifier.parsePurchases reads from each order. The state is written to JSON as its enum
 * ordinal and read back through PurchaseState.fromOrdinal. serverId never enters the JSON, so it
 * is lost on a round trip. JSON errors in either direction are rethrown as RuntimeException.
 */
package org.solvonex.recognizer.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseRecord {
    /**
     * Set by neither the constructor nor fromJson, so it stays null until setServerId is called.
     */
    private Long serverId;
    /**
     * Optional. When it is null, toJson leaves the key out.
     */
    private String notificationId;
    private String packageName;
    private String productId;
    private String orderId;
    private long purchaseTime;
    private String developerPayload;
    private BillingConstants.PurchaseState state;

    public PurchaseRecord(BillingConstants.PurchaseState state, String packageName, String productId,
                          String orderId, long purchaseTime, String developerPayload) {
        this.state = state;
        this.packageName = packageName;
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
    }

    public void setServerId(Long serverId) {
        this.serverId = serverId;
    }

    public Long getServerId() {
        return this.serverId;
    }

    public String getNotificationId() {
        return this.notificationId;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getProductId() {
        return this.productId;
    }

    public BillingConstants.PurchaseState getState() {
        return this.state;
    }

    public long getPurchaseTime() {
        return this.purchaseTime;
    }


    /**
     * developerPayload is put even when it is null. org.json's put removes the key for a null
     * value, so a null payload is simply absent from the output, and fromJson then reads it back
     * as null.
     */
    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("purchaseState", this.state.ordinal());
            json.put("packageName", this.packageName);
            json.put("productId", this.productId);
            json.put("orderId", this.orderId);
            json.put("purchaseTime", this.purchaseTime);
            json.put("developerPayload", this.developerPayload);
            if (this.notificationId != null) {
                json.put("notificationId", this.notificationId);
            }

            return json.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Requires purchaseState, packageName, productId, orderId and purchaseTime. If any of them is
     * missing or mistyped, the JSONException surfaces wrapped in a RuntimeException. An absent
     * notificationId or developerPayload stays null.
     */
    public static PurchaseRecord fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            BillingConstants.PurchaseState purchaseState = BillingConstants.PurchaseState.fromOrdinal(object.getInt("purchaseState"));
            String notificationId = object.optString("notificationId", (String) null);
            String developerPayload = object.optString("developerPayload", (String) null);
            PurchaseRecord record = new PurchaseRecord(purchaseState, object.getString("packageName"), object.getString("productId"),
                    object.getString("orderId"), object.getLong("purchaseTime"), developerPayload);
            if (notificationId != null) {
                record.setNotificationId(notificationId);
            }

            return record;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void setState(BillingConstants.PurchaseState state) {
        this.state = state;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public String getDeveloperPayload() {
        return this.developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    /**
     * Maps the codes 0, 1 and 2 to PURCHASED, CANCELED and REFUNDED. Any other code, such as 3,
     * throws IllegalArgumentException rather than returning null.
     */
    public static BillingConstants.PurchaseState stateFromCode(int purchaseState) {
        switch (purchaseState) {
            case 0:
                return BillingConstants.PurchaseState.PURCHASED;
            case 1:
                return BillingConstants.PurchaseState.CANCELED;
            case 2:
                return BillingConstants.PurchaseState.REFUNDED;
            default:
                throw new IllegalArgumentException("Unknown state: " + purchaseState);
        }
    }
}
