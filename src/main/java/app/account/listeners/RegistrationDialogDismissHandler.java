package app.account.listeners;

import android.app.Dialog;

import androidx.activity.ComponentActivity;

import cz.teldario.ltaudiobookplayer.MainActivity;
import cz.teldario.ltaudiobookplayer.ui.account.RegistrationFragment;

import i.h_2;
import i.l.a.l_2;
import i.l.b.f_2;

/**
 * OK action for the registration verification dialog.
 */
public final class RegistrationDialogDismissHandler extends f_2 implements l_2 {

  public final RegistrationFragment fragment;

  public RegistrationDialogDismissHandler(RegistrationFragment fragment) {
    super(1);
    this.fragment = fragment;
  }

  @Override
  public Object h(Object p1) {
    Dialog dialog = (Dialog) p1;
    // Cancels first so the dialog is closed before the screen is left. Going back happens only
    // when s() yields a MainActivity.
    dialog.cancel();
    ComponentActivity activity = fragment.s();
    if (activity != null && activity instanceof MainActivity) {
      activity.onBackPressed();
    }
    return h_2.a;
  }
}
