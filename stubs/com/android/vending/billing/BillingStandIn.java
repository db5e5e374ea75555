// Stands in for Google Play in-app billing: the store of owned items behind the stand-in billing service.
// Nothing is bought here: the store starts empty, a purchase flow ends cancelled, and the app has no way
// to fill it. addPurchase and clear are for tests alone; no app class calls them.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class BillingStandIn {

    /** item type ("inapp" or "subs") -> sku -> purchase JSON */
    private static final Map<String, LinkedHashMap<String, String>> owned =
            new HashMap<String, LinkedHashMap<String, String>>();

    private static IInAppBillingService service;

    private BillingStandIn() {
    }

    /**
     * Test-only: records that the user owns {@code sku} of {@code itemType} ("inapp" or "subs").
     * {@code json} is the purchase data Play would hand back; its "productId" must be {@code sku}.
     * The record carries no signature.
     */
    public static synchronized void addPurchase(String itemType, String sku, String json) {
        String productId;
        try {
            productId = new JSONObject(json).optString("productId");
        } catch (JSONException e) {
            throw new IllegalArgumentException("Purchase data is not JSON: " + json, e);
        }
        if (!sku.equals(productId)) {
            throw new IllegalArgumentException("productId in purchase data is not " + sku + ": " + json);
        }
        LinkedHashMap<String, String> items = owned.get(itemType);
        if (items == null) {
            items = new LinkedHashMap<String, String>();
            owned.put(itemType, items);
        }
        items.put(sku, json);
    }

    /** Test-only: forgets every purchase. */
    public static synchronized void clear() {
        owned.clear();
    }

    /** The stand-in billing service, answering from this store. */
    public static synchronized IInAppBillingService service() {
        if (service == null) {
            service = new IInAppBillingService.Stub() {
                @Override
                public Bundle getPurchases(int apiVersion, String packageName, String type,
                        String continuationToken) {
                    return purchases(type);
                }
            };
        }
        return service;
    }

    private static synchronized Bundle purchases(String type) {
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        LinkedHashMap<String, String> items = owned.get(type);
        if (items != null) {
            for (Map.Entry<String, String> item : items.entrySet()) {
                skus.add(item.getKey());
                data.add(item.getValue());
                signatures.add("");
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }
}
