/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), which no registry here serves. It answers as a
 * store where nothing is paid: a purchase flow ends as cancelled by the user, unless a test has set a purchase
 * with StoreTesting.setPurchase. Only the members the app calls are here.
 */
package com.android.billingclient.api;

import java.util.List;

/** Hears the end of each purchase flow; purchases is null unless the response code is OK. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
