package app.account.listeners;

import cz.teldario.ltaudiobookplayer.MainActivity;
import cz.teldario.ltaudiobookplayer.R;
import cz.teldario.ltaudiobookplayer.ui.account.LoginFragment;

import androidx.fragment.app.FragmentActivity;

import d.c.a.b.j.c_2;
import d.c.a.b.j.e0;
import d.c.a.b.j.h_2;
import d.c.a.b.j.j_2;
import d.c.c.q.p;
import d.c.c.q.e0.j0;

/**
 * Handles the sign-in task for LoginFragment.
 */
public final class LoginCompleteListener implements c_2 {
  public final FragmentActivity activity;
  public final LoginFragment fragment;

  public LoginCompleteListener(FragmentActivity activity, LoginFragment fragment) {
    this.activity = activity;
    this.fragment = fragment;
  }

  @Override
  public final void a(h_2 task) {
    FragmentActivity it = activity;
    LoginFragment fragment = this.fragment;
    boolean res = task.n();
    if (res) {
      p user = ((MainActivity) it).getFirebaseAuth().f;
      // If the flag is set on the current user, refresh and leave the screen. Otherwise start M()
      // and chain EmailVerificationListener.
      if (user != null && ((j0) user).h.m_2) {
        ((MainActivity) it).refreshUserInfo();
        it.onBackPressed();
      } else {
        // Looks the activity up again and checks its type before casting. If it is null or of
        // another type, nothing is shown.
        FragmentActivity it2 = fragment.s();
        if (it2 != null && it2 instanceof MainActivity) {
          p user2 = ((MainActivity) it2).getFirebaseAuth().f;
          if (user2 != null) {
            h_2<Void> verificationTask = user2.M();
            ((e0) verificationTask).b(j_2.a, new EmailVerificationListener(it2, fragment));
          }
        }
      }
    } else {
      String title = fragment.K(R.string.login);
      String message = fragment.K(R.string.login_error);
      fragment.showMessageDialog(title, message);
    }
  }
}
