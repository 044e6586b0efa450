package app.account.listeners;

import cz.teldario.ltaudiobookplayer.MainActivity;
import cz.teldario.ltaudiobookplayer.R;
import cz.teldario.ltaudiobookplayer.ui.account.LoginFragment;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.auth.FirebaseUser;

/**
 * Handles the sign-in task for LoginFragment.
 */
public final class LoginCompleteListener implements OnCompleteListener {
  public final FragmentActivity activity;
  public final LoginFragment fragment;

  public LoginCompleteListener(FragmentActivity activity, LoginFragment fragment) {
    this.activity = activity;
    this.fragment = fragment;
  }

  @Override
  public final void onComplete(Task task) {
    FragmentActivity it = activity;
    LoginFragment fragment = this.fragment;
    boolean res = task.isSuccessful();
    if (res) {
      FirebaseUser user = ((MainActivity) it).getFirebaseAuth().getCurrentUser();
      // If the flag is set on the current user, refresh and leave the screen. Otherwise send the verification e-mail
      // and chain EmailVerificationListener.
      if (user != null && user.isEmailVerified()) {
        ((MainActivity) it).refreshUserInfo();
        it.onBackPressed();
      } else {
        // Looks the activity up again and checks its type before casting. If it is null or of
        // another type, nothing is shown.
        FragmentActivity it2 = fragment.getActivity();
        if (it2 != null && it2 instanceof MainActivity) {
          FirebaseUser user2 = ((MainActivity) it2).getFirebaseAuth().getCurrentUser();
          if (user2 != null) {
            Task<Void> verificationTask = user2.sendEmailVerification();
            verificationTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, new EmailVerificationListener(it2, fragment));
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
