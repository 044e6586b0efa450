package app.bookmarks;

import android.app.Dialog;

import i.h_2;
import i.l.a.l_2;
import i.l.b.f_2;
import i.l.b.e_2;

public final class CancelDialogAction2 extends f_2 implements l_2<Dialog, h_2> {
    public static final CancelDialogAction2 INSTANCE = new CancelDialogAction2();

    public CancelDialogAction2() {
        super(1);
    }

    @Override
    public h_2 h(Dialog dialog) {
        e_2.e(dialog, "dialog");
        dialog.cancel();
        return h_2.a;
    }
}
