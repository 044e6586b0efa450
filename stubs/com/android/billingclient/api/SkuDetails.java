// Stand-in for com.android.billingclient.api.SkuDetails (Play Billing library), which no registry here
// serves. The app passes it on without reading it.
package com.android.billingclient.api;

public class SkuDetails {
    final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }
}
