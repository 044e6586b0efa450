package cz.teldario.ltaudiobookplayer.ui.account;

import android.app.Dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class DismissDialogAction extends Lambda implements Function1 {
  public static final DismissDialogAction INSTANCE = new DismissDialogAction();

  public DismissDialogAction() {
    super(1);
  }

  @Override
  public Object invoke(Object param1Object) {
    Dialog dialog = (Dialog) param1Object;
    Intrinsics.e(dialog, "dialog");
    dialog.cancel();
    return Unit.INSTANCE;
  }
}
