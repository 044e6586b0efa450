/*
 * Turns the outcome of a password-reset request for ForgotPasswordFragment into a message dialog.
 * Both outcomes share the same title and differ only in the message, and the success flag is
 * passed on to showMessageDialog.
 */
package app.account.listeners;

import cz.teldario.ltaudiobookplayer.R;
import cz.teldario.ltaudiobookplayer.ui.account.ForgotPasswordFragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class ResetPasswordListener implements OnCompleteListener {
  public final ForgotPasswordFragment fragment;

  public ResetPasswordListener(ForgotPasswordFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onComplete(Task task) {
    String title;
    String message;
    boolean res = task.isSuccessful();
    if (res) {
      title = fragment.getString(R.string.reset_password_title);
      message = fragment.getString(R.string.reset_password_message);
    } else {
      title = fragment.getString(R.string.reset_password_title);
      message = fragment.getString(R.string.reset_password_message_error);
    }
    fragment.showMessageDialog(title, message, res);
  }
}
