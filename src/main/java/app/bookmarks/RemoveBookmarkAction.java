/*
 * Confirm callback of a bookmark removal dialog, bound to the bookmarks dialog and the index of
 * the entry to drop. Because position is an int, remove takes the index overload, not the object
 * one. On invoke it removes that entry, refreshes the adapter, updates the empty view and closes
 * the confirmation dialog. An index outside the list makes remove throw before any of the later
 * steps run.
 */
package app.bookmarks;

import android.app.Dialog;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class RemoveBookmarkAction extends Lambda<Unit> implements Function1<Dialog, Unit> {
    public final BookmarksDialog fragment;
    public final int position;

    public RemoveBookmarkAction(BookmarksDialog bookmarksDialog, int position) {
        super(1);
        this.fragment = bookmarksDialog;
        this.position = position;
    }

    @Override
    public Unit invoke(Dialog dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        // Removal comes before the refresh and the empty-view update so both see the shortened
        // list. The position must still point at the intended entry.
        this.fragment.bookmarks.remove(this.position);
        this.fragment.refreshAdapter();
        this.fragment.updateEmptyView();
        dialog.cancel();
        return Unit.INSTANCE;
    }
}
