// Stand-in for com.android.billingclient.api.BillingResult (Play Billing library), which no registry here serves.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Always empty; the library returns the service's message.
     */
    public String getDebugMessage() {
        return "";
    }
}
