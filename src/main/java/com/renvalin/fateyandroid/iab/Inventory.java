package com.renvalin.fateyandroid.iab;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the user owns, by SKU, as the billing service listed them.
 */
public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<>();

    /**
     * The owned purchase of the SKU, or null when the user does not own it.
     */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
