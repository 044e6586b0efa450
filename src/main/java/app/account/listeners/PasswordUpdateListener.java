/*
 * Reports the outcome of a Firebase password update on the account screen. Success shows a
 * confirmation dialog and then empties the fragment's old, new and repeated password fields.
 * Failure shows the same error dialog that PasswordChangeListener uses when the earlier step
 * fails, and leaves the fields untouched.
 */
package app.account.listeners;

import android.widget.EditText;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import cz.teldario.ltaudiobookplayer.R;
import cz.teldario.ltaudiobookplayer.ui.account.AccountDetailFragment;

import kotlin.jvm.internal.Intrinsics;

public final class PasswordUpdateListener implements OnCompleteListener<Void> {

    public final AccountDetailFragment fragment;

    public PasswordUpdateListener(AccountDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onComplete(Task<Void> updatePasswordTask) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(updatePasswordTask, "updatePasswordTask");
        if (updatePasswordTask.isSuccessful()) {
            String title = fragment.getString(R.string.account_change_password);
            Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.account_change_password)");
            String message = fragment.getString(R.string.account_change_password_successful);
            Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.accou\u2026ange_password_successful)");
            fragment.showMessageDialog(title, message);
            // Each field is checked just before it is used. A null field throws
            // UninitializedPropertyAccessException after the dialog is already shown, and any
            // fields after it stay filled.
            EditText oldPasswordEdit = fragment.mOldPasswordEdit;
            if (oldPasswordEdit == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mOldPasswordEdit");
                throw null;
            }

            // The fields are cleared only on success, so the entered passwords stay on screen
            // after a failed update.
            oldPasswordEdit.setText((CharSequence)"");
            EditText newPasswordEdit = fragment.mNewPasswordEdit;
            if (newPasswordEdit == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mNewPasswordEdit");
                throw null;
            }

            newPasswordEdit.setText((CharSequence)"");
            EditText repeatNewPasswordEdit = fragment.mRepeatNewPasswordEdit;
            if (repeatNewPasswordEdit == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mRepeatNewPasswordEdit");
                throw null;
            }

            repeatNewPasswordEdit.setText((CharSequence)"");
        } else {
            String title = fragment.getString(R.string.account_change_password);
            Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.account_change_password)");
            String message = fragment.getString(R.string.account_change_password_error);
            Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.account_change_password_error)");
            fragment.showMessageDialog(title, message);
        }
    }
}
