/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), which no registry here serves. It answers as a
 * store where nothing is paid: a purchase flow ends as cancelled by the user, unless a test has set a purchase
 * with StoreTesting.setPurchase. Only the members the app calls are here.
 */
package com.android.billingclient.api;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in store's state, and the calls a test makes on it (not part of the store's own library).
 *
 * By default the store lists every product it is asked about, without a price, and every purchase flow ends
 * unpaid (cancelled by the user). setPurchase makes the next flow for one product end paid; setProduct gives a
 * product its description and price.
 */
public final class StoreTesting {
    private static final Set<String> paidProducts = new HashSet<>();
    private static final Map<String, ProductDetails> products = new HashMap<>();
    /** purchase token -> product id, of the purchases delivered and not yet consumed */
    private static final Map<String, String> ownedPurchases = new HashMap<>();
    private static int orderCount;

    private StoreTesting() {
    }

    /** For tests: the next purchase flow for this product ends paid. */
    public static synchronized void setPurchase(String productId) {
        paidProducts.add(productId);
    }

    /** For tests: the description and price (in millionths of the currency unit) the store lists for a product. */
    public static synchronized void setProduct(String productId, String description, long priceAmountMicros,
                                               String priceCurrencyCode) {
        products.put(productId, new ProductDetails(productId, BillingClient.ProductType.INAPP, description,
                new ProductDetails.OneTimePurchaseOfferDetails(priceAmountMicros, priceCurrencyCode)));
    }

    /** For tests: forgets products, purchases set and purchases owned. */
    public static synchronized void reset() {
        paidProducts.clear();
        products.clear();
        ownedPurchases.clear();
    }

    static synchronized ProductDetails productDetails(String productId, String productType) {
        ProductDetails details = products.get(productId);
        return details != null ? details : new ProductDetails(productId, productType, "", null);
    }

    /** Takes the purchase a test set for this product: true when the flow is to end paid. */
    static synchronized boolean takePaid(String productId) {
        return paidProducts.remove(productId);
    }

    static synchronized boolean isOwned(String productId) {
        return ownedPurchases.containsValue(productId);
    }

    static synchronized String nextOrderId() {
        orderCount++;
        return "STAND-IN." + orderCount;
    }

    static synchronized void own(String purchaseToken, String productId) {
        ownedPurchases.put(purchaseToken, productId);
    }

    /** Consumes an owned purchase: false when the token is not owned (or was consumed already). */
    static synchronized boolean consume(String purchaseToken) {
        return ownedPurchases.remove(purchaseToken) != null;
    }
}
