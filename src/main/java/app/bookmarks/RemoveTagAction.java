package app.bookmarks;

import android.app.Dialog;

import i.Unit;

import i.l.a.Function1;

import i.l.b.Intrinsics;
import i.l.b.Lambda;

public final class RemoveTagAction extends Lambda implements Function1<Dialog, Unit> {
    public final BookmarksDialog fragment;
    public final int position;

    public RemoveTagAction(BookmarksDialog bookmarksDialog, int position) {
        super(1);
        this.fragment = bookmarksDialog;
        this.position = position;
    }

    @Override
    public Unit invoke(Dialog dialog) {
        Dialog dialog2 = dialog;
        Intrinsics.e(dialog2, "dialog");
        // Removal comes before the refresh and the empty-view update so both see the shortened
        // list. The position must still point at the intended entry.
        this.fragment.bookmarks.remove(this.position);
        this.fragment.refreshAdapter();
        this.fragment.updateEmptyView();
        dialog2.cancel();
        return Unit.a;
    }
}
