// Stand-in for the Play store behind Google Play Billing, which is not rebuilt here. It answers unpaid:
// it knows no product and no purchase until a test's own call gives it some, and nothing else sets it.
// Like the real client, it calls every listener on the main thread.
package com.android.billingclient.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public final class PlayStoreStandIn {
    static final Map<String, ProductDetails> products = new HashMap<>();
    static final Map<String, List<Purchase>> purchases = new HashMap<>();
    static final Set<String> acknowledged = new HashSet<>();
    static final Set<String> consumed = new HashSet<>();

    private PlayStoreStandIn() {
    }

    /** A product the store sells, as the JSON that ProductDetails reads. */
    public static void addProduct(String json) throws JSONException {
        ProductDetails details = new ProductDetails(json);
        products.put(details.getProductId(), details);
    }

    /** A purchase the user owns, and the one a purchase flow for its product completes with. */
    public static void addPurchase(String productType, String json) throws JSONException {
        purchases.computeIfAbsent(productType, type -> new ArrayList<>()).add(new Purchase(json, ""));
    }

    public static boolean isAcknowledged(String purchaseToken) {
        return acknowledged.contains(purchaseToken);
    }

    public static boolean isConsumed(String purchaseToken) {
        return consumed.contains(purchaseToken);
    }

    public static void reset() {
        products.clear();
        purchases.clear();
        acknowledged.clear();
        consumed.clear();
    }

    static Purchase purchaseOf(String productId) {
        for (List<Purchase> owned : purchases.values()) {
            for (Purchase purchase : owned) {
                if (purchase.getProducts().contains(productId)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    static void consume(String purchaseToken) {
        consumed.add(purchaseToken);
        for (List<Purchase> owned : purchases.values()) {
            owned.removeIf(purchase -> purchase.getPurchaseToken().equals(purchaseToken));
        }
    }

    static void post(Runnable listenerCall) {
        new Handler(Looper.getMainLooper()).post(listenerCall);
    }
}
