// Stand-in for com.android.billingclient.api.AcknowledgePurchaseResponseListener (Play Billing library), which no registry here serves.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
