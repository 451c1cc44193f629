/*
 * Parses one purchase's JSON for its product id, token and order id. The JSON text and its
 * signature are kept unchanged, since IabHelper.verify checks the signature against those exact
 * bytes.
 */
package com.valrono.spinner.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase as reported by the billing service: its JSON and the signature over it.
 */
public class Purchase {
    private final String sku, token, orderId, json, signature;

    public Purchase(String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        // Prefers "token" and falls back to "purchaseToken"; with neither present, optString
        // yields an empty string.
        token = o.optString("token", o.optString("purchaseToken"));
        orderId = o.optString("orderId");
        this.json = json;
        this.signature = signature;
    }

    public String getSku() { return sku; }

    public String getToken() { return token; }

    public String getOriginalJson() { return json; }

    public String getSignature() { return signature; }

    @Override
    public String toString() { return "Purchase(sku=" + sku + ", orderId=" + orderId + ")"; }
}
