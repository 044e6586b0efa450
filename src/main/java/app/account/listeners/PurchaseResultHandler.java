/*
 * Boolean callback that, on true, refreshes the user info through MainActivity, redraws the
 * account UI and shows the welcome dialog with true; unlike PurchaseCancelHandler it leaves the
 * billing client connected, and false does nothing.
 */
package app.account.listeners;

import cz.teldario.ltaudiobookplayer.MainActivity;
import cz.teldario.ltaudiobookplayer.ui.account.AccountDetailFragment;

import androidx.fragment.app.FragmentActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class PurchaseResultHandler extends Lambda implements Function1 {

  public final FragmentActivity activity;
  public final AccountDetailFragment fragment;

  public PurchaseResultHandler(FragmentActivity activity, AccountDetailFragment fragment) {
    super(1);
    this.activity = activity;
    this.fragment = fragment;
  }

  @Override
  public Object invoke(Object p1) {
    // A null argument throws on unboxing.
    boolean res = (Boolean) p1;
    if (res) {
      ((MainActivity) activity).refreshUserInfo();
      fragment.updateAccountUi();
      AccountDetailFragment.showWelcomeDialog(fragment, true);
    }
    return Unit.INSTANCE;
  }
}
