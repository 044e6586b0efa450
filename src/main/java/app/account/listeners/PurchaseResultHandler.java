package app.account.listeners;

import cz.teldario.ltaudiobookplayer.MainActivity;
import cz.teldario.ltaudiobookplayer.ui.account.AccountDetailFragment;

import c.n.c.e_2;

import i.h_2;
import i.l.a.l_2;
import i.l.b.f_2;

/**
 * Handles the purchase outcome.
 */
public final class PurchaseResultHandler extends f_2 implements l_2 {

  public final e_2 activity;
  public final AccountDetailFragment fragment;

  public PurchaseResultHandler(e_2 activity, AccountDetailFragment fragment) {
    super(1);
    this.activity = activity;
    this.fragment = fragment;
  }

  @Override
  public Object h(Object p1) {
    boolean res = (Boolean) p1;
    // On true, refreshes the account, then shows the welcome dialog with true. On false nothing
    // changes. The activity must be a MainActivity.
    if (res) {
      ((MainActivity) activity).refreshUserInfo();
      fragment.updateAccountUi();
      AccountDetailFragment.showWelcomeDialog(fragment, true);
    }
    return h_2.a;
  }
}
