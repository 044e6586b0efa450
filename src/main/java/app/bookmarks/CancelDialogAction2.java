package app.bookmarks;

import android.app.Dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

public final class CancelDialogAction2 extends Lambda<Unit> implements Function1<Dialog, Unit> {
    public static final CancelDialogAction2 INSTANCE = new CancelDialogAction2();

    public CancelDialogAction2() {
        super(1);
    }

    @Override
    public Unit invoke(Dialog dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        dialog.cancel();
        return Unit.INSTANCE;
    }
}
