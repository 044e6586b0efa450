// Stand-in for com.android.billingclient.api.BillingClientStateListener (Play Billing library), which no
// registry here serves.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
