/*
 * Connection callback for AccountDetailFragment's billing client that checks existing purchases; a
 * failed setup is ignored without a message, and a disconnect is only logged.
 */
package app.account.listeners;

import android.util.Log;

import cz.teldario.ltaudiobookplayer.ui.account.AccountDetailFragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

/**
 * Once setup completes, queries the owned "inapp" purchases and passes the result to
 * PurchasesListener.
 */
public final class PurchaseHistoryListener implements BillingClientStateListener {
  public final AccountDetailFragment fragment;

  public PurchaseHistoryListener(AccountDetailFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onBillingSetupFinished(BillingResult billingResult) {
    // Only 0, the billing library's OK code, continues; other codes leave the UI untouched.
    if (billingResult.getResponseCode() == 0) {
      BillingClient billingClient = fragment.billingClient;
      // If the fragment has already cleared its client, no query runs and PurchasesListener is
      // never called.
      if (billingClient != null) {
        PurchasesListener responseListener = new PurchasesListener(this.fragment);
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, responseListener);
      }
    }
  }

  @Override
  public void onBillingServiceDisconnected() {
    Log.d("AccountDetailFragment", "onBillingServiceDisconnected");
  }
}
