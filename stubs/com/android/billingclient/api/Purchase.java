// Stand-in for the Play Billing library (the Play Store's billing service is not rebuilt):
// a purchase read from its JSON ("productIds", "purchaseToken", "purchaseState", "acknowledged").
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;
    /** Set by BillingClient on a copy once acknowledged, leaving the signed JSON as it was. */
    boolean acknowledged;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
        this.acknowledged = json.optBoolean("acknowledged");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            products.add(ids.optString(i));
        }
        return products;
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    /** The JSON's state 0 is PURCHASED; any other (or none) reads as 0, not purchased. */
    public int getPurchaseState() {
        // Play Billing instead reads a missing state as PURCHASED and 4 as PENDING.
        return json.optInt("purchaseState", -1) == 0 ? PurchaseState.PURCHASED : 0;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }
}
