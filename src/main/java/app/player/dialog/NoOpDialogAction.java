/*
 * Shared, stateless Kotlin (Dialog) -> Unit callback that ignores its dialog and returns Unit, so
 * the dialog stays open unless something else closes it.
 */
package app.player.dialog;

import android.app.Dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class NoOpDialogAction extends Lambda<Unit> implements Function1<Dialog, Unit> {
    public static final NoOpDialogAction INSTANCE = new NoOpDialogAction();

    public NoOpDialogAction() {
        super(1);
    }

    @Override
    public final Unit invoke(Dialog dialog) {
        return Unit.INSTANCE;
    }
}
