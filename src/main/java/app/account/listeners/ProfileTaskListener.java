package app.account.listeners;

import cz.teldario.ltaudiobookplayer.ui.account.RegistrationFragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Refreshes only when the profile update succeeded. Otherwise nothing happens and the screen stays as it is.
 */
public final class ProfileTaskListener implements OnCompleteListener {
  public final RegistrationFragment fragment;

  public ProfileTaskListener(RegistrationFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onComplete(Task profileTask) {
    boolean successful = profileTask.isSuccessful();
    if (successful) {
      fragment.refreshAuthState();
    }
  }
}
