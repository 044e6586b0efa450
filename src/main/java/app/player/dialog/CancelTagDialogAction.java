/*
 * Behaves like the speed dialog's cancel action: invoke takes an Object, casts it to Dialog,
 * cancels it and returns Unit. INSTANCE serves all callers. The public constructor also allows new
 * instances, which behave the same.
 */
package app.player.dialog;

import android.app.Dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Shared, stateless callback that only cancels the dialog passed to it.
 */
public final class CancelTagDialogAction extends Lambda implements Function1 {
    public static final CancelTagDialogAction INSTANCE = new CancelTagDialogAction();

    public CancelTagDialogAction() {
        super(1);
    }

    @Override
    public Object invoke(Object dialogArg) {
        Dialog dialog = (Dialog) dialogArg;
        // A null dialog throws here instead of being ignored.
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        dialog.cancel();
        return Unit.INSTANCE;
    }
}
