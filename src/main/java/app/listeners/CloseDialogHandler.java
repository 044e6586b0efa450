/*
 * Singleton dialog callback that dismisses the dialog it receives, without running a cancel
 * listener; a null argument throws from the Kotlin parameter check before dismissal.
 */
package app.listeners;

import android.app.Dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CloseDialogHandler extends Lambda<Unit> implements Function1<Dialog, Unit> {
    public static final CloseDialogHandler INSTANCE = new CloseDialogHandler();

    public CloseDialogHandler() {
        super(1);
    }

    @Override
    public Unit invoke(Dialog dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        dialog.dismiss();
        return Unit.INSTANCE;
    }
}
