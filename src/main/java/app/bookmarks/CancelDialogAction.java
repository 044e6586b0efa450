/*
 * Shared one-argument function that cancels the Dialog it is given, matching the listener type
 * that the dialog fragments' setters accept.
 */
package app.bookmarks;

import android.app.Dialog;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CancelDialogAction extends Lambda<Unit> implements Function1<Dialog, Unit> {
    public static final CancelDialogAction INSTANCE = new CancelDialogAction();

    public CancelDialogAction() {
        // The 1 passed to Lambda is the function's arity, its single Dialog parameter.
        super(1);
    }

    @Override
    public Unit invoke(Dialog dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        dialog.cancel();
        return Unit.INSTANCE;
    }
}
