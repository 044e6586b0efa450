package app.listeners;

import android.app.Dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Stateless shared callback. It calls dismiss(), not cancel(), so the cancel listener stays
 * silent.
 */
public final class HideDialogHandler extends Lambda implements Function1 {
    public static final HideDialogHandler INSTANCE = new HideDialogHandler();

    public HideDialogHandler() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        Dialog dialog = (Dialog) obj;
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        dialog.dismiss();
        return Unit.INSTANCE;
    }
}
