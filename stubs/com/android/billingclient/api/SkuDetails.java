/*
 * Stand-in for the Play Billing client's SkuDetails (see BillingClient): one SKU as the store
 * describes it; the app reads its price.
 */
package com.android.billingclient.api;

public final class SkuDetails {
    private final String price;

    SkuDetails(String price) {
        this.price = price;
    }

    /** The formatted price, currency included, e.g. "$4.99". */
    public String getPrice() {
        return price;
    }
}
