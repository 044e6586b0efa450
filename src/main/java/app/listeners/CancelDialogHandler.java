package app.listeners;

import android.app.Dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Stateless shared callback. Uses cancel(), so the dialog's cancel listener runs before it is
 * dismissed.
 */
public final class CancelDialogHandler extends Lambda implements Function1 {
    public static final CancelDialogHandler INSTANCE = new CancelDialogHandler();

    public CancelDialogHandler() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        Dialog dialog = (Dialog) obj;
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        dialog.cancel();
        return Unit.INSTANCE;
    }
}
