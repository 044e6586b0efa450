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
        FragmentActivity $it = activity;
        AccountDetailFragment this$0 = fragment;
        int flag = AccountDetailFragment.NO_FLAG;
        Intrinsics.checkNotNullParameter($it, "$it");
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(task, "task");

        if (task.isSuccessful()) {
            FirebaseUser loggedUser = ((MainActivity) $it).getFirebaseAuth().getCurrentUser();
            Intrinsics.checkNotNull(loggedUser);
            EditText newPasswordEdit = this$0.mNewPasswordEdit;
            if (newPasswordEdit == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mNewPasswordEdit");
                throw null;
            }

            String newPassword = newPasswordEdit.getText().toString();
            Task<Void> updateTask = loggedUser.updatePassword(newPassword);
            updateTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, new PasswordUpdateListener(this$0));
        } else {
            String title = this$0.getString(R.string.account_change_password);
            Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.account_change_password)");
            String message = this$0.getString(R.string.account_change_password_error);
            Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.account_change_password_error)");
            this$0.showMessageDialog(title, message);
        }
    }
}
