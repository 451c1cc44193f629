/*
 * Reads one SKU's listing JSON into five strings; Inventory keys the result by its product id.
 */
package com.valrono.spinner.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store listing of one SKU, parsed from the billing service's JSON.
 */
public class SkuDetails {
    private final String sku, type, price, title, description;

    public SkuDetails(String json) throws JSONException {
        // Every field uses optString, so a missing key gives an empty string rather than an
        // exception; only JSON that does not parse throws.
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getSku() { return sku; }

    public String getType() { return type; }

    public String getPrice() { return price; }

    public String getTitle() { return title; }

    public String getDescription() { return description; }
}
