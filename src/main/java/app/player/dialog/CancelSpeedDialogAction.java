/*
 * Untyped Function1 whose invoke casts its argument to Dialog, rejects null through
 * checkNotNullParameter, cancels the dialog and returns Unit. The object keeps no state, so the
 * one INSTANCE can serve every caller. An argument that is not a Dialog fails the cast.
 */
package app.player.dialog;

import android.app.Dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Stateless singleton callback that cancels the dialog it receives and does nothing else.
 */
public final class CancelSpeedDialogAction extends Lambda implements Function1 {
    public static final CancelSpeedDialogAction INSTANCE = new CancelSpeedDialogAction();

    public CancelSpeedDialogAction() {
        super(1);
    }

    @Override
    public Object invoke(Object dialogArg) {
        Dialog dialog = (Dialog) dialogArg;
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        dialog.cancel();
        return Unit.INSTANCE;
    }
}
