/*
 * Kotlin one-argument callback for a Dialog's positive button: it cancels the dialog and, when
 * goBack is set, sends a back press to the fragment's activity. The back press is sent only if
 * that activity is MainActivity.
 */
package cz.teldario.ltaudiobookplayer.ui.account;

import android.app.Dialog;

import androidx.activity.ComponentActivity;

import cz.teldario.ltaudiobookplayer.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class DialogCancelAndBack extends Lambda implements Function1 {
   public final boolean goBack;
   public final ForgotPasswordFragment fragment;

   public DialogCancelAndBack(boolean goBack, ForgotPasswordFragment fragment) {
      super(1);
      this.goBack = goBack;
      this.fragment = fragment;
   }

   /**
    * Kotlin-facing entry point: casts the argument to Dialog and returns Unit as Function1
    * requires, so a non-Dialog argument throws ClassCastException.
    */
   @Override
   public Object invoke(Object dialog) {
      this.invoke((Dialog) dialog);
      return Unit.INSTANCE;
   }

   public final void invoke(Dialog dialog) {
      dialog.cancel();
      if (this.goBack) {
         // getActivity returns null once the fragment is detached, and then only the cancel
         // happens.
         ComponentActivity activity = this.fragment.getActivity();
         if (activity != null) {
            if (activity instanceof MainActivity) {
               activity.onBackPressed();
            }
         }
      }

   }
}
