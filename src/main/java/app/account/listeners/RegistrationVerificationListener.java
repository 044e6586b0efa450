package app.account.listeners;

import android.os.Bundle;

import cz.teldario.ltaudiobookplayer.MainActivity;
import cz.teldario.ltaudiobookplayer.R;
import cz.teldario.ltaudiobookplayer.ui.account.RegistrationFragment;

import app.bookmarks.SingleButtonDialog;

import androidx.fragment.app.FragmentActivity;

import d.c.a.b.j.c_2;
import d.c.a.b.j.h_2;

/**
 * Handles the task from M() started during registration.
 */
public final class RegistrationVerificationListener implements c_2 {
  public final FragmentActivity activity;
  public final RegistrationFragment fragment;

  public RegistrationVerificationListener(FragmentActivity activity, RegistrationFragment fragment) {
    this.activity = activity;
    this.fragment = fragment;
  }

  @Override
  public final void a(h_2 task) {
    FragmentActivity it = activity;
    RegistrationFragment fragment = this.fragment;
    ((MainActivity) it).getFirebaseAuth().d();
    String titleStr = fragment.K(R.string.email_verification_title);
    String messageStr = fragment.K(R.string.email_verification_message);
    String okButtonStr = fragment.K(R.string.ok_button);
    Bundle bundle = new Bundle();
    bundle.putString("KEY_TITLE", titleStr);
    bundle.putString("KEY_MESSAGE", messageStr);
    bundle.putString("KEY_POSITIVE_TEXT", okButtonStr);
    SingleButtonDialog dialog = new SingleButtonDialog();
    dialog.F0(bundle);
    // Pressing OK cancels the dialog and backs out of the registration screen.
    dialog.setOnPositiveClick(new RegistrationDialogDismissHandler(fragment));
    // Show now if dialogs can be shown, otherwise queue it for later
    if (fragment.canShowDialogs) {
      dialog.Q0(fragment.u(), "SingleButtonAlertDialog");
    } else {
      fragment.pendingDialogs.add(dialog);
    }
  }
}
