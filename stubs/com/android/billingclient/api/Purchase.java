/*
 * Stand-in for the Play Billing client's Purchase (see BillingClient): the store's JSON record of
 * one purchase. The app never builds one; only a test does, for BillingClient.testPurchases.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class Purchase {
    private final JSONObject json;

    /** json as the store sends it, e.g. {"purchaseToken":"…","purchaseState":0,"acknowledged":false}. */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getPurchaseToken() {
        return json.optString("token", json.optString("purchaseToken"));
    }

    /** 1 = purchased, 2 = pending: the store's raw state 4 is pending, any other is purchased. */
    public int getPurchaseState() {
        return json.optInt("purchaseState", 1) != 4 ? 1 : 2;
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged", true);
    }
}
