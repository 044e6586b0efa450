/*
 * Finishes registration once the verification e-mail task ends, whatever its outcome: it signs the
 * user out, builds a one-button dialog asking them to verify their address, and sets
 * RegistrationDialogDismissHandler to cancel it and go back when the button is pressed.
 */
package app.account.listeners;

import android.os.Bundle;

import cz.teldario.ltaudiobookplayer.MainActivity;
import cz.teldario.ltaudiobookplayer.R;
import cz.teldario.ltaudiobookplayer.ui.account.RegistrationFragment;

import app.bookmarks.SingleButtonDialog;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Handles the verification e-mail task started during registration.
 */
public final class RegistrationVerificationListener implements OnCompleteListener {
  public final FragmentActivity activity;
  public final RegistrationFragment fragment;

  public RegistrationVerificationListener(FragmentActivity activity, RegistrationFragment fragment) {
    this.activity = activity;
    this.fragment = fragment;
  }

  @Override
  public final void onComplete(Task task) {
    ((MainActivity) activity).getFirebaseAuth().signOut();
    String titleStr = fragment.getString(R.string.email_verification_title);
    String messageStr = fragment.getString(R.string.email_verification_message);
    String okButtonStr = fragment.getString(R.string.ok_button);
    // Text is passed as fragment arguments, which the framework keeps if the dialog is recreated.
    Bundle bundle = new Bundle();
    bundle.putString("KEY_TITLE", titleStr);
    bundle.putString("KEY_MESSAGE", messageStr);
    bundle.putString("KEY_POSITIVE_TEXT", okButtonStr);
    SingleButtonDialog dialog = new SingleButtonDialog();
    dialog.setArguments(bundle);
    dialog.setPositiveCallback(new RegistrationDialogDismissHandler(fragment));
    // Show now if dialogs can be shown, otherwise queue it for later
    if (fragment.isResumed) {
      dialog.show(fragment.getParentFragmentManager(), "SingleButtonAlertDialog");
    } else {
      // Showing a dialog fragment after the host's state is saved can throw, so while the fragment
      // is not resumed the dialog is stored in pendingDialogs instead.
      fragment.pendingDialogs.add(dialog);
    }
  }
}
