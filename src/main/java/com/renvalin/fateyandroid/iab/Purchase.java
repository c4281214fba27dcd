/*
 * Keeps one purchase's signed JSON text and its signature unchanged, and reads the SKU, token and
 * payload out of that JSON once, in the constructor. The getters only return these stored fields.
 */
package com.renvalin.fateyandroid.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: the signed purchase JSON and its signature.
 */
public class Purchase {

    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String token;
    private final String developerPayload;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        // JSONObject throws JSONException for text that is not a JSON object, and IabHelper
        // catches it as a bad response.
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        // optString gives "" for a missing key, so sku is never null.
        this.sku = json.optString("productId");
        // "token" wins over "purchaseToken"; when both are absent the token is "", which consume
        // refuses as missing.
        this.token = json.optString("token", json.optString("purchaseToken"));
        this.developerPayload = json.optString("developerPayload");
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
