// Stands in for Google Play in-app billing: the items a user owns, as a query of the billing service found them.
package com.android.vending.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    /** The purchase of {@code sku}, or null when the user does not own it. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    @Override
    public String toString() {
        return "Inventory: " + purchases.keySet();
    }
}
