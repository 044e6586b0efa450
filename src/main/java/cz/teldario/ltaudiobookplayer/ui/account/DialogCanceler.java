/*
 * Stateless Kotlin callback that only cancels the Dialog it is given, used as a dialog's
 * positive-button action.
 */
package cz.teldario.ltaudiobookplayer.ui.account;

import android.app.Dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class DialogCanceler extends Lambda implements Function1 {
   /**
    * It holds no state, so one shared instance serves every dialog.
    */
   public static final DialogCanceler INSTANCE = new DialogCanceler();

   public DialogCanceler() {
      super(1);
   }

   @Override
   public Object invoke(Object dialog) {
      this.invoke((Dialog) dialog);
      return Unit.INSTANCE;
   }

   public final void invoke(Dialog dialog) {
      dialog.cancel();
   }
}
