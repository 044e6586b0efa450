/*
 * Continues a password change after an earlier Firebase task has completed. On success it reads
 * the new password from the fragment's input field and asks Firebase Auth to set it on the
 * signed-in user, with PasswordUpdateListener reporting the result on the main thread. On failure
 * it stops there and shows the change-password error dialog.
 */
package app.account.listeners;

import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import cz.teldario.ltaudiobookplayer.MainActivity;
import cz.teldario.ltaudiobookplayer.R;
import cz.teldario.ltaudiobookplayer.ui.account.AccountDetailFragment;

import com.google.firebase.auth.FirebaseUser;

import kotlin.jvm.internal.Intrinsics;


public final class PasswordChangeListener implements OnCompleteListener<Void> {
    public final FragmentActivity activity;
    public final AccountDetailFragment fragment;

    public PasswordChangeListener(FragmentActivity activity, AccountDetailFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        Intrinsics.checkNotNullParameter(activity, "$it");
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(task, "task");

        if (task.isSuccessful()) {
            // The activity must be a MainActivity for this cast to succeed. A signed-in user must
            // also exist, since the null check throws otherwise.
            FirebaseUser loggedUser = ((MainActivity) activity).getFirebaseAuth().getCurrentUser();
            Intrinsics.checkNotNull(loggedUser);
            EditText newPasswordEdit = fragment.mNewPasswordEdit;
            if (newPasswordEdit == null) {
                // A null field throws UninitializedPropertyAccessException, so the update is never
                // sent without an input field to read from.
                Intrinsics.throwUninitializedPropertyAccessException("mNewPasswordEdit");
                throw null;
            }

            String newPassword = newPasswordEdit.getText().toString();
            Task<Void> updateTask = loggedUser.updatePassword(newPassword);
            // TaskExecutors.MAIN_THREAD runs the follow-up on the UI thread, which its dialog and
            // text-field changes need.
            updateTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, new PasswordUpdateListener(fragment));
        } else {
            String title = fragment.getString(R.string.account_change_password);
            Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.account_change_password)");
            String message = fragment.getString(R.string.account_change_password_error);
            Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.account_change_password_error)");
            fragment.showMessageDialog(title, message);
        }
    }
}
