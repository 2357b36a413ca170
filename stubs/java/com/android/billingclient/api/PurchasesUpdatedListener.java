package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play Billing's purchase listener (the billing library is not served here). */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
