package app.bookmarks;

import android.app.Dialog;

import i.Unit;

import i.l.a.Function1;

import i.l.b.Intrinsics;
import i.l.b.Lambda;

/**
 * Holds no state, so the one shared instance can cancel any dialog it is given.
 */
public final class CancelDialogAction extends Lambda implements Function1<Dialog, Unit> {
    public static final CancelDialogAction instance = new CancelDialogAction();

    public CancelDialogAction() {
        super(1);
    }

    @Override
    public Unit invoke(Dialog dialog) {
        Dialog dialog2 = dialog;
        Intrinsics.e(dialog2, "dialog");
        dialog2.cancel();
        return Unit.a;
    }
}
