package app.account.listeners;

import cz.teldario.ltaudiobookplayer.MainActivity;
import cz.teldario.ltaudiobookplayer.R;
import cz.teldario.ltaudiobookplayer.ui.account.LoginFragment;

import androidx.fragment.app.FragmentActivity;

import d.c.a.b.j.c_2;
import d.c.a.b.j.h_2;

/**
 * Handles the task from M() started in LoginCompleteListener.
 */
public final class EmailVerificationListener implements c_2 {
  public final FragmentActivity activity;
  public final LoginFragment fragment;

  public EmailVerificationListener(FragmentActivity activity, LoginFragment fragment) {
    this.activity = activity;
    this.fragment = fragment;
  }

  @Override
  public final void a(h_2 task) {
    // The activity is cast unchecked, so it must be a MainActivity. The dialog shows whatever the
    // task's outcome.
    FragmentActivity it = activity;
    LoginFragment fragment = this.fragment;
    ((MainActivity) it).getFirebaseAuth().d();
    String title = fragment.K(R.string.email_verification_title);
    String message = fragment.K(R.string.email_verification_message);
    fragment.showMessageDialog(title, message);
  }
}
