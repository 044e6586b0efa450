/*
 * Singleton one-argument callback that cancels the given dialog, which also fires any cancel
 * listener the dialog has; a null dialog fails Kotlin's parameter check first.
 */
package app.listeners;

import android.app.Dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CancelDialogHandler extends Lambda<Unit> implements Function1<Dialog, Unit> {
    public static final CancelDialogHandler INSTANCE = new CancelDialogHandler();

    public CancelDialogHandler() {
        super(1);
    }

    @Override
    public Unit invoke(Dialog dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        dialog.cancel();
        return Unit.INSTANCE;
    }
}
