package app.account.listeners;

import android.text.TextUtils;
import android.util.Log;

import cz.teldario.ltaudiobookplayer.ui.account.AccountDetailFragment;

import billing.b_2;
import billing.c_2;
import billing.d_2;
import billing.g_2;
import billing.n;
import billing.x;

/**
 * Once setup completes, queries the "inapp" purchase history and passes the result to
 * PurchasesListener.
 */
public final class PurchaseHistoryListener implements d_2 {
  public final AccountDetailFragment fragment;

  public PurchaseHistoryListener(AccountDetailFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void b(g_2 billingResult) {
    if (billingResult.a_4 == 0) {
      // If the client has already been released, the query is skipped.
      b_2 billingClient = fragment.billingClient;
      if (billingClient != null) {
        PurchasesListener responseListener = new PurchasesListener(this.fragment);
        c_2 billingImpl = (c_2) billingClient;
        g_2 result;
        if (!billingImpl.c()) {
          result = n.l;
        } else {
          if (TextUtils.isEmpty("inapp")) {
            d.c.a.b.f.g.i_2.f("BillingClient", "Please provide a valid product type.");
            result = n.g;
          } else {
            // A non-null return means the listener will be called later, so it must not be called
            // here too.
            if (billingImpl.h(new d.a.a.a.i_2(billingImpl, "inapp", responseListener), 30000L, new x(responseListener), billingImpl.d()) != null) {
              return;
            }
            result = billingImpl.f();
          }
        }
        d.c.a.b.f.g.h_2 listHolder = d.c.a.b.f.g.s.h;
        // Listener gets the result plus d.c.a.b.f.g.b_2.i.
        responseListener.a(result, d.c.a.b.f.g.b_2.i);
      }
    }
  }

  @Override
  public void c() {
    // Only logs. No reconnection is attempted here.
    Log.d("AccountDetailFragment", "onBillingServiceDisconnected");
  }
}
