/*
 * Cancels the Dialog passed to it, and serves as the single stateless OK callback that
 * showMessageDialog gives every dialog.
 */
package cz.teldario.ltaudiobookplayer.ui.account;

import android.app.Dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Cancels the dialog it is given.
 */
public final class DismissDialogAction extends Lambda implements Function1 {
    /**
     * A single shared instance serves every dialog, because the action keeps no state.
     */
    public static final DismissDialogAction INSTANCE = new DismissDialogAction();

    public DismissDialogAction() {
        // The value 1 is the arity: the function takes exactly one argument.
        super(1);
    }

    @Override
    public Object invoke(Object arg) {
        // An argument that is not a Dialog throws ClassCastException here.
        Dialog dialog = (Dialog) arg;
        // A null argument passes the cast but fails here with an exception, so cancel is never
        // called on null.
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        // It cancels rather than dismisses, so any cancel handling on the dialog also runs.
        dialog.cancel();
        // Unit is returned because Function1 must return an object, and this action produces no
        // value.
        return Unit.INSTANCE;
    }
}
