package com.valrono.spinner.util;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Verified purchases and SKU details gathered by an inventory query.
 */
public class Inventory {
    private final Map<String, SkuDetails> details = new HashMap<>();
    /**
     * Keyed by SKU, so a later purchase of the same SKU replaces the earlier one. Insertion order
     * sets the order of ownedSkus.
     */
    private final Map<String, Purchase> purchases = new LinkedHashMap<>();

    /** Returns the details of the given SKU, or null if they were not fetched. */
    public SkuDetails getSkuDetails(String sku) { return details.get(sku); }

    void addSkuDetails(SkuDetails d) { details.put(d.getSku(), d); }

    void addPurchase(Purchase p) { purchases.put(p.getSku(), p); }

    /**
     * This is a live view of the purchase keys, not a copy.
     */
    Set<String> ownedSkus() { return purchases.keySet(); }
}
