/*
 * Switches the account screen into a pending-purchase state: it hides the paid-activation button,
 * the trial layout and the promo-code button, and sets the status text to the pending message.
 */
package app.account.listeners;

import android.view.View;

import cz.teldario.ltaudiobookplayer.MainActivity;
import cz.teldario.ltaudiobookplayer.R;
import cz.teldario.ltaudiobookplayer.ui.account.AccountDetailFragment;

import androidx.fragment.app.FragmentActivity;

/**
 * Posted to run later, so the screen may be gone by then. Nothing changes unless getActivity() still yields
 * a MainActivity.
 */
public final class PurchasePendingUpdater implements Runnable {
  public final AccountDetailFragment fragment;

  public PurchasePendingUpdater(AccountDetailFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void run() {
    AccountDetailFragment fragment = this.fragment;
    FragmentActivity activity = fragment.getActivity();
    // This check also keeps getString below from failing on a fragment that is no longer attached.
    if (activity != null && activity instanceof MainActivity) {
      fragment.mPaidVersionActivateBtn.setVisibility(View.GONE);
      fragment.mTrialVersionLayout.setVisibility(View.GONE);
      fragment.mRedeemPromoCodeBtn.setVisibility(View.GONE);
      fragment.mPaidVersionStatusTxt.setText(fragment.getString(R.string.purchase_status_pending));
    }
  }
}
