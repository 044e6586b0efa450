/*
 * Reacts to the billing client finishing its connection for AccountDetailFragment. On success it
 * asks for the details of the single in-app product "extended_version" and hands the answer to
 * BillingPurchaseListener. On any other result it shows an "unavailable" message dialog, and a
 * lost connection is only logged.
 */
package app.account.listeners;

import android.util.Log;

import cz.teldario.ltaudiobookplayer.R;
import cz.teldario.ltaudiobookplayer.ui.account.AccountDetailFragment;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;

public final class BillingSetupListener implements BillingClientStateListener {

  public final AccountDetailFragment fragment;
  public final FragmentActivity activity;

  public BillingSetupListener(AccountDetailFragment fragment, FragmentActivity activity) {
    this.fragment = fragment;
    this.activity = activity;
  }

  @Override
  public void onBillingSetupFinished(BillingResult billingResult) {
    // 0 is the billing library's OK response code; any other code, such as a setup error, takes
    // the else branch.
    if (billingResult.getResponseCode() == 0) {
      ArrayList skuDetailsSkuList = new ArrayList<String>();
      skuDetailsSkuList.add("extended_version");
      ArrayList tmpSkuDetailsSkuList = new ArrayList(skuDetailsSkuList);
      final BillingClient billingClient = this.fragment.billingClient;
      // The fragment's client may already be null, since PurchaseCancelHandler clears it, and then
      // the query is skipped without any message.
      if (billingClient != null) {
        BillingPurchaseListener responseListener = new BillingPurchaseListener(fragment, activity);
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(tmpSkuDetailsSkuList).setType(BillingClient.SkuType.INAPP).build(), responseListener);
      }
    } else {
      String title = fragment.getString(R.string.billing_response_title);
      String message = fragment.getString(R.string.billing_response_unavailable);
      fragment.showMessageDialog(title, message);
    }
  }

  @Override
  public void onBillingServiceDisconnected() {
    Log.d("AccountDetailFragment", "onBillingServiceDisconnected");
  }
}
