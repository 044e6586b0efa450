package app.account.listeners;

import cz.teldario.ltaudiobookplayer.R;
import cz.teldario.ltaudiobookplayer.ui.account.ForgotPasswordFragment;

import d.c.a.b.j.c_2;
import d.c.a.b.j.h_2;

/**
 * Handles the reset-password task for ForgotPasswordFragment.
 */
public final class ResetPasswordListener implements c_2 {
  public final ForgotPasswordFragment fragment;

  public ResetPasswordListener(ForgotPasswordFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void a(h_2 task) {
    ForgotPasswordFragment fragment = this.fragment;
    String string;
    String message;
    boolean res = task.n();
    // The title is the same in both branches. Only the message changes, and res is passed on to
    // the dialog.
    if (res) {
      string = fragment.K(R.string.reset_password_title);
      message = fragment.K(R.string.reset_password_message);
    } else {
      string = fragment.K(R.string.reset_password_title);
      message = fragment.K(R.string.reset_password_message_error);
    }
    fragment.showMessageDialog(string, message, res);
  }
}
