package app.account.listeners;

import android.text.TextUtils;
import android.util.Log;

import cz.teldario.ltaudiobookplayer.R;
import cz.teldario.ltaudiobookplayer.ui.account.AccountDetailFragment;

import androidx.fragment.app.FragmentActivity;

import billing.b_2;
import billing.c_2;
import billing.d_2;
import billing.g_2;
import billing.n;
import billing.o;
import billing.w;
import billing.y;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Once setup completes, queries the single product "extended_version" and passes the answer to
 * BillingPurchaseListener.
 */
public final class BillingSetupListener implements d_2 {

  public final AccountDetailFragment fragment;
  public final FragmentActivity activity;

  public BillingSetupListener(AccountDetailFragment fragment, FragmentActivity activity) {
    this.fragment = fragment;
    this.activity = activity;
  }

  @Override
  public void b(g_2 billingResult) {
    if (billingResult.a_4 == 0) {
      ArrayList skuDetailsSkuList = new ArrayList<String>();
      skuDetailsSkuList.add("extended_version");
      ArrayList tmpSkuDetailsSkuList = new ArrayList(skuDetailsSkuList);
      // If the fragment has already released its client, no query is made and no dialog is shown.
      final b_2 billingClient = this.fragment.billingClient;
      if (billingClient != null) {
        BillingPurchaseListener responseListener = new BillingPurchaseListener(fragment, activity);
        c_2 billingImpl = ((c_2) billingClient);
        if (!billingImpl.c()) {
          billingResult = n.l;
        } else if (!TextUtils.isEmpty("inapp")) {
          ArrayList items = new ArrayList();
          Iterator ir = tmpSkuDetailsSkuList.iterator();
          while (ir.hasNext()) {
            String str = (String) ir.next();
            // An empty SKU throws IllegalArgumentException before any request is sent.
            if (TextUtils.isEmpty(str)) {
              throw new IllegalArgumentException("SKU must be set.");
            }
            items.add(new o(str));
          }
          // A non-null return means the listener will be called later, so it must not be called
          // here too.
          if (billingImpl.h(new w(billingImpl, "inapp", items, responseListener), 30000L, new y(responseListener), billingImpl.d()) != null) {
            return;
          }
          billingResult = billingImpl.f();
        } else {
          d.c.a.b.f.g.i_2.f("BillingClient", "Please fix the input params. SKU type can't be empty.");
          billingResult = n.f;
        }
        // Every path that does not return reaches the listener once, with null as the second
        // argument.
        responseListener.a(billingResult, null);
      }
    } else {
      String title = fragment.K(R.string.billing_response_title);
      String message = fragment.K(R.string.billing_response_unavailable);
      fragment.showMessageDialog(title, message);
    }
  }

  @Override
  public void c() {
    // Only logs. No reconnection is attempted here.
    Log.d("AccountDetailFragment", "onBillingServiceDisconnected");
  }
}
