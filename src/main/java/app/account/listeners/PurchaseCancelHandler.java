/*
 * Boolean callback that, when given true, refreshes the user info, redraws the account UI and
 * shows the welcome dialog with false, then ends and drops the fragment's billing client; false
 * does nothing.
 */
package app.account.listeners;

import cz.teldario.ltaudiobookplayer.MainActivity;
import cz.teldario.ltaudiobookplayer.ui.account.AccountDetailFragment;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class PurchaseCancelHandler extends Lambda implements Function1 {

  public final FragmentActivity activity;
  public final AccountDetailFragment fragment;

  public PurchaseCancelHandler(FragmentActivity activity, AccountDetailFragment fragment) {
    super(1);
    this.activity = activity;
    this.fragment = fragment;
  }

  @Override
  public Object invoke(Object p1) {
    // The argument must be a non-null Boolean, or the cast or unboxing throws.
    boolean res = (Boolean) p1;
    if (res) {
      ((MainActivity) activity).refreshUserInfo();
      fragment.updateAccountUi();
      AccountDetailFragment.showWelcomeDialog(fragment, false);
      // Ensure the billing client is disconnected
      BillingClient client = fragment.billingClient;
      if (client != null) {
        client.endConnection();
      }
      // Release the client
      fragment.billingClient = null;
    }
    return Unit.INSTANCE;
  }
}
