package app.account.listeners;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import cz.teldario.ltaudiobookplayer.MainActivity;
import cz.teldario.ltaudiobookplayer.ui.account.AccountDetailFragment;

import kotlin.jvm.internal.Intrinsics;

public final class ProfileUpdateListener implements OnCompleteListener<Void> {
  public final FragmentActivity activity;
  public final AccountDetailFragment fragment;

  public ProfileUpdateListener(AccountDetailFragment fragment, FragmentActivity activity) {
    this.fragment = fragment;
    this.activity = activity;
  }

  @Override
  public final void onComplete(Task<Void> profileTask) {
    AccountDetailFragment this$0 = fragment;
    FragmentActivity it = activity;
    int flag = AccountDetailFragment.NO_FLAG;
    Intrinsics.checkNotNullParameter(this$0, "this$0");
    Intrinsics.checkNotNullParameter(it, "$it");
    Intrinsics.checkNotNullParameter(profileTask, "profileTask");

    if (profileTask.isSuccessful()) {
      this$0.updateAccountUi();
      ((MainActivity) it).refreshUserInfo();
    }
  }
}
