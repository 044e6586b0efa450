/*
 * Singleton one-argument dialog callback whose only effect is dismissing the dialog passed in; a
 * null dialog is rejected by the Kotlin parameter check.
 */
package app.listeners;

import android.app.Dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class HideDialogHandler extends Lambda<Unit> implements Function1<Dialog, Unit> {
    public static final HideDialogHandler INSTANCE = new HideDialogHandler();

    public HideDialogHandler() {
        super(1);
    }

    @Override
    public Unit invoke(Dialog dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        dialog.dismiss();
        return Unit.INSTANCE;
    }
}
