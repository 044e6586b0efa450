package app.account.listeners;

import android.app.Dialog;

import i.h_2;
import i.l.a.l_2;
import i.l.b.f_2;

public final class DialogCancelAction extends f_2 implements l_2 {

  /**
   * Holds no state, so this one shared instance serves every caller.
   */
  public static final DialogCancelAction INSTANCE = new DialogCancelAction();

  public DialogCancelAction() {
    super(1);
  }

  @Override
  public Object h(Object p1) {
    // The argument must be a Dialog, or the cast throws.
    Dialog dialog = (Dialog) p1;
    dialog.cancel();
    return h_2.a;
  }
}
