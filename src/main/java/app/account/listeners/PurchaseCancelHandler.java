package app.account.listeners;

import cz.teldario.ltaudiobookplayer.MainActivity;
import cz.teldario.ltaudiobookplayer.ui.account.AccountDetailFragment;

import c.n.c.e_2;

import billing.b_2;

import i.h_2;
import i.l.a.l_2;
import i.l.b.f_2;

/**
 * On true, refreshes the account and shows the welcome dialog with false.
 */
public final class PurchaseCancelHandler extends f_2 implements l_2 {

  public final e_2 activity;
  public final AccountDetailFragment fragment;

  public PurchaseCancelHandler(e_2 activity, AccountDetailFragment fragment) {
    super(1);
    this.activity = activity;
    this.fragment = fragment;
  }

  @Override
  public Object h(Object p1) {
    boolean res = (Boolean) p1;
    if (res) {
      ((MainActivity) activity).refreshUserInfo();
      fragment.updateAccountUi();
      AccountDetailFragment.showWelcomeDialog(fragment, false);
      // Ensure the billing client is disconnected
      b_2 client = fragment.billingClient;
      if (client != null) {
        client.a();
      }
      // Release the client
      fragment.billingClient = null;
    }
    return h_2.a;
  }
}
