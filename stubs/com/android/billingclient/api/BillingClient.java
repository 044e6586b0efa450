// Stand-in for com.android.billingclient.api.BillingClient (Play Billing library), which no registry here
// serves. Not the billing service: it answers unpaid. Setup succeeds, the product's details come back, a
// launched purchase ends as the user cancelling it, and no purchase is owned - unless a test's own call
// (putPurchase, setSetupResponseCode) says otherwise. Answers arrive on the main thread, as the library
// delivers them. Only the members the app calls, plus those test hooks and clearAll().
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int DEVELOPER_ERROR = 5;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private static final List<Purchase> purchases = new ArrayList<>();
    private static int setupResponseCode = BillingResponseCode.OK;

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * Does nothing, and build never requires it, unlike the library, whose build throws when
         * pending purchases were not enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Never calls onBillingServiceDisconnected, while the library does when its connection to
        // Play is lost.
        mainHandler.post(() -> {
            ready = setupResponseCode == BillingResponseCode.OK;
            stateListener.onBillingSetupFinished(new BillingResult(setupResponseCode));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        mainHandler.post(() -> {
            if (!ready) {
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null);
                return;
            }
            List<SkuDetails> details = new ArrayList<>();
            // params.type is ignored and every requested id gets details, unlike the library,
            // which leaves out ids the app has no product for.
            for (String sku : params.skus) {
                details.add(new SkuDetails(sku));
            }
            responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        // The user leaves the purchase screen without paying.
        mainHandler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        mainHandler.post(() -> {
            if (!ready) {
                responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), new ArrayList<>());
                return;
            }
            // skuType is ignored, so every stored purchase comes back, unlike the library, which
            // returns only purchases of the asked type.
            responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<>(purchases));
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        mainHandler.post(() -> {
            for (Purchase purchase : purchases) {
                if (ready && purchase.getPurchaseToken().equals(params.purchaseToken)
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    purchase.acknowledged = true;
                    responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
                    return;
                }
            }
            responseListener.onAcknowledgePurchaseResponse(new BillingResult(ready ? BillingResponseCode.DEVELOPER_ERROR : BillingResponseCode.SERVICE_DISCONNECTED));
        });
    }

    /** Test hook: the user owns an unacknowledged purchase (Purchase.PurchaseState.PURCHASED or PENDING). */
    public static Purchase putPurchase(int purchaseState) {
        Purchase purchase = new Purchase("token" + (purchases.size() + 1), purchaseState);
        purchases.add(purchase);
        return purchase;
    }

    /** Test hook: the response code the next setups report (BillingResponseCode.OK by default). */
    public static void setSetupResponseCode(int responseCode) {
        setupResponseCode = responseCode;
    }

    /** Test hook: no purchases, setup succeeds. */
    public static void clearAll() {
        purchases.clear();
        setupResponseCode = BillingResponseCode.OK;
    }
}
