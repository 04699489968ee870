/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), which no registry here serves. It answers as a
 * store where nothing is paid: a purchase flow ends as cancelled by the user, unless a test has set a purchase
 * with StoreTesting.setPurchase. Only the members the app calls are here.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
