package app.account.listeners;

import android.app.Dialog;

import androidx.activity.ComponentActivity;

import cz.teldario.ltaudiobookplayer.MainActivity;
import cz.teldario.ltaudiobookplayer.ui.account.RegistrationFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * OK action for the registration verification dialog.
 */
public final class RegistrationDialogDismissHandler extends Lambda implements Function1 {

  public final RegistrationFragment fragment;

  public RegistrationDialogDismissHandler(RegistrationFragment fragment) {
    super(1);
    this.fragment = fragment;
  }

  @Override
  public Object invoke(Object dialogArg) {
    Dialog dialog = (Dialog) dialogArg;
    // Cancels first so the dialog is closed before the screen is left. Going back happens only
    // when getActivity() yields a MainActivity.
    dialog.cancel();
    ComponentActivity activity = fragment.getActivity();
    if (activity != null && activity instanceof MainActivity) {
      activity.onBackPressed();
    }
    return Unit.INSTANCE;
  }
}
