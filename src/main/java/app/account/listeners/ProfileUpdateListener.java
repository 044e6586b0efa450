/*
 * After a Firebase profile update task completes successfully, refreshes the account screen and
 * then the hosting MainActivity's user info; a failed task is ignored without any message.
 */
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
    Intrinsics.checkNotNullParameter(fragment, "this$0");
    Intrinsics.checkNotNullParameter(activity, "$it");
    Intrinsics.checkNotNullParameter(profileTask, "profileTask");

    if (profileTask.isSuccessful()) {
      // The fragment is refreshed before the activity, and the activity must be a MainActivity for
      // the cast to succeed.
      fragment.updateAccountUi();
      ((MainActivity) activity).refreshUserInfo();
    }
  }
}
