/*
 * Handles the account-creation task for RegistrationFragment. On success it sets the new user's
 * display name from the name field and lets ProfileTaskListener refresh the auth state once that
 * update succeeds. If there is no current user it refreshes at once. On failure it shows a
 * registration error dialog.
 */
package app.account.listeners;

import cz.teldario.ltaudiobookplayer.MainActivity;
import cz.teldario.ltaudiobookplayer.R;
import cz.teldario.ltaudiobookplayer.ui.account.RegistrationFragment;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.auth.FirebaseUser;

public final class RegistrationCompleteListener implements OnCompleteListener {
  public final FragmentActivity activity;
  public final RegistrationFragment fragment;

  public RegistrationCompleteListener(FragmentActivity activity, RegistrationFragment fragment) {
    this.activity = activity;
    this.fragment = fragment;
  }

  @Override
  public final void onComplete(Task task) {
    boolean successful = task.isSuccessful();
    if (successful) {
      FirebaseUser user = ((MainActivity) activity).getFirebaseAuth().getCurrentUser();
      if (user != null) {
        // The field is read when the task completes, not when registration started, so the name
        // saved is whatever the field holds at that moment.
        String name = fragment.mNameEdit.getText().toString();
        UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder().setDisplayName(name).build();
        user.updateProfile(profileUpdates).addOnCompleteListener(TaskExecutors.MAIN_THREAD, new ProfileTaskListener(fragment));
      } else {
        fragment.refreshAuthState();
      }
    } else {
      String title = fragment.getString(R.string.registration);
      String message = fragment.getString(R.string.registration_error);
      fragment.showDialog(title, message);
    }
  }
}
