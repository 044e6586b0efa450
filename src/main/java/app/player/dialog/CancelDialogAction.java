/*
 * Shared, stateless Kotlin (Dialog) -> Unit callback that cancels whatever dialog it is given.
 * INSTANCE lets every caller reuse one object.
 */
package app.player.dialog;

import android.app.Dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class CancelDialogAction extends Lambda<Unit> implements Function1<Dialog, Unit> {
    public static final CancelDialogAction INSTANCE = new CancelDialogAction();

    public CancelDialogAction() {
        super(1);
    }

    @Override
    public final Unit invoke(Dialog dialog) {
        dialog.cancel();
        return Unit.INSTANCE;
    }
}
