/*
 * Handles the result of a sign-in task for LoginFragment. A failed task shows a login error
 * dialog. A successful one checks the current user: a verified address refreshes the user info and
 * goes back, while an unverified one triggers a new verification e-mail, whose completion
 * EmailVerificationListener handles by signing the user out again.
 */
package app.account.listeners;

import cz.teldario.ltaudiobookplayer.MainActivity;
import cz.teldario.ltaudiobookplayer.R;
import cz.teldario.ltaudiobookplayer.ui.account.LoginFragment;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.auth.FirebaseUser;

public final class LoginCompleteListener implements OnCompleteListener {
  public final FragmentActivity activity;
  public final LoginFragment fragment;

  public LoginCompleteListener(FragmentActivity activity, LoginFragment fragment) {
    this.activity = activity;
    this.fragment = fragment;
  }

  @Override
  public final void onComplete(Task task) {
    boolean successful = task.isSuccessful();
    if (successful) {
      FirebaseUser user = ((MainActivity) activity).getFirebaseAuth().getCurrentUser();
      // If the flag is set on the current user, refresh and leave the screen. Otherwise send the verification e-mail
      // and chain EmailVerificationListener.
      if (user != null && user.isEmailVerified()) {
        ((MainActivity) activity).refreshUserInfo();
        activity.onBackPressed();
      } else {
        // Reads the activity from the fragment again instead of using the stored one, and does
        // nothing if the fragment is detached or hosted elsewhere; a null user also ends the flow
        // with no dialog.
        FragmentActivity currentActivity = fragment.getActivity();
        if (currentActivity != null && currentActivity instanceof MainActivity) {
          FirebaseUser userToVerify = ((MainActivity) currentActivity).getFirebaseAuth().getCurrentUser();
          if (userToVerify != null) {
            Task<Void> verificationTask = userToVerify.sendEmailVerification();
            // Registered on the main thread, where the listener shows its dialog.
            verificationTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, new EmailVerificationListener(currentActivity, fragment));
          }
        }
      }
    } else {
      String title = fragment.getString(R.string.login);
      String message = fragment.getString(R.string.login_error);
      fragment.showMessageDialog(title, message);
    }
  }
}
