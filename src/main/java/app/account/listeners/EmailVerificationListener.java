/*
 * Runs when the verification e-mail task ends: it signs the user out, then tells them to verify
 * their address in a message dialog.
 */
package app.account.listeners;

import cz.teldario.ltaudiobookplayer.MainActivity;
import cz.teldario.ltaudiobookplayer.R;
import cz.teldario.ltaudiobookplayer.ui.account.LoginFragment;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Handles the verification e-mail task started in LoginCompleteListener.
 */
public final class EmailVerificationListener implements OnCompleteListener {
  public final FragmentActivity activity;
  public final LoginFragment fragment;

  public EmailVerificationListener(FragmentActivity activity, LoginFragment fragment) {
    this.activity = activity;
    this.fragment = fragment;
  }

  @Override
  public final void onComplete(Task task) {
    ((MainActivity) activity).getFirebaseAuth().signOut();
    String title = fragment.getString(R.string.email_verification_title);
    String message = fragment.getString(R.string.email_verification_message);
    fragment.showMessageDialog(title, message);
  }
}
