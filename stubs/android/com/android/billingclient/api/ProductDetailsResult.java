/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), which no registry here serves. It answers as a
 * store where nothing is paid: a purchase flow ends as cancelled by the user, unless a test has set a purchase
 * with StoreTesting.setPurchase. Only the members the app calls are here.
 */
package com.android.billingclient.api;

import java.util.List;

/** The answer to a product query: the result and, when it is OK, the products found. */
public final class ProductDetailsResult {
    private final BillingResult billingResult;
    private final List<ProductDetails> productDetailsList;

    public ProductDetailsResult(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        this.billingResult = billingResult;
        this.productDetailsList = productDetailsList;
    }

    public BillingResult getBillingResult() {
        return billingResult;
    }

    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }
}
