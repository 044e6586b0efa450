package app.account.listeners;

import cz.teldario.ltaudiobookplayer.MainActivity;
import cz.teldario.ltaudiobookplayer.R;
import cz.teldario.ltaudiobookplayer.ui.account.RegistrationFragment;

import androidx.fragment.app.FragmentActivity;

import d.c.a.b.j.c_2;
import d.c.a.b.j.e0;
import d.c.a.b.j.h_2;
import d.c.a.b.j.j_2;
import d.c.c.q.c0;
import d.c.c.q.p;

/**
 * Handles the account-creation task for RegistrationFragment.
 */
public final class RegistrationCompleteListener implements c_2 {
  public final FragmentActivity activity;
  public final RegistrationFragment fragment;

  public RegistrationCompleteListener(FragmentActivity activity, RegistrationFragment fragment) {
    this.activity = activity;
    this.fragment = fragment;
  }

  @Override
  public final void a(h_2 task) {
    FragmentActivity it = activity;
    RegistrationFragment fragment = this.fragment;
    boolean res = task.n();
    if (res) {
      p user = ((MainActivity) it).getFirebaseAuth().f;
      // With no current user there is nothing to rename, so only the auth state is refreshed.
      if (user != null) {
        String name = fragment.mNameEdit.getText().toString();
        String nullableName = name;
        boolean nameRemoved = false;
        if (name == null) {
          nullableName = null;
          nameRemoved = true;
        }
        // The typed name goes into the profile update. ProfileTaskListener refreshes the auth
        // state once the update completes.
        c0 profileUpdates = new c0(nullableName, null, nameRemoved, false);
        ((e0) user.N(profileUpdates)).b(j_2.a, new ProfileTaskListener(fragment));
      } else {
        fragment.refreshAuthState();
      }
    } else {
      // Failure uses showDialog, not showMessageDialog as the login path does.
      String title = fragment.K(R.string.registration);
      String message = fragment.K(R.string.registration_error);
      fragment.showDialog(title, message);
    }
  }
}
