package app.account.listeners;

import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.auth.FirebaseAuth;

import cz.teldario.ltaudiobookplayer.MainActivity;
import cz.teldario.ltaudiobookplayer.R;
import cz.teldario.ltaudiobookplayer.ui.account.AccountDetailFragment;

import d.c.a.b.f.e.ci;
import d.c.a.b.f.e.hj;
import d.c.a.b.f.e.yh;
import d.c.c.q.v0;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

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
            d.c.c.q.p loggedUser = ((MainActivity) $it).getFirebaseAuth().f;
            Intrinsics.checkNotNull(loggedUser);
            EditText newPasswordEdit = this$0.newPasswordEdit;
            if (newPasswordEdit == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mNewPasswordEdit");
                throw null;
            }

            String newPassword = newPasswordEdit.getText().toString();
            c.v.m.g(newPassword);
            FirebaseAuth firebaseAuth = FirebaseAuth.getInstance(loggedUser.O());
            Objects.requireNonNull(firebaseAuth);
            c.v.m.g(newPassword);
            d.c.c.h_2 apiKey = firebaseAuth.a_4;
            ci authApi = firebaseAuth.e;
            v0 callback = d.a.b.a.a.t(firebaseAuth, authApi);
            hj passwordUpdateRequest = new yh(newPassword);
            passwordUpdateRequest.f(apiKey);
            passwordUpdateRequest.g(loggedUser);
            passwordUpdateRequest.d(callback);
            passwordUpdateRequest.e(callback);
            Task<Void> updateTask = authApi.a(passwordUpdateRequest);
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
