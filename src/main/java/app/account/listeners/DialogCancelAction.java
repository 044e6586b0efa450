/*
 * Callback that takes a Dialog, cancels it and returns Unit; the shared INSTANCE holds no state,
 * so one object can be reused.
 */
package app.account.listeners;

import android.app.Dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class DialogCancelAction extends Lambda implements Function1 {

  public static final DialogCancelAction INSTANCE = new DialogCancelAction();

  public DialogCancelAction() {
    super(1);
  }

  @Override
  public Object invoke(Object dialogArg) {
    Dialog dialog = (Dialog) dialogArg;
    dialog.cancel();
    return Unit.INSTANCE;
  }
}
