package com.android.billingclient.api;

/** Stand-in for Google Play Billing's purchase flow parameters (the billing library is not served here). */
public class BillingFlowParams {
    private String sku;

    public static BillingFlowParams newBuilder() {
        return new BillingFlowParams();
    }

    public BillingFlowParams setSku(String sku) {
        this.sku = sku;
        return this;
    }

    public BillingFlowParams build() {
        return this;
    }

    public String getSku() {
        return sku;
    }
}
