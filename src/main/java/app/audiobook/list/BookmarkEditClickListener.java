/*
 * Click handler for a bookmark row's edit button. It keeps the adapter and the position it was
 * bound with. On click it passes the clicked view and that position to the adapter's listener as a
 * long click, so the edit button reaches the listener through a different callback than a plain
 * row click.
 */
package app.audiobook.list;

import android.view.View;

import app.listener.AdapterItemListener;
import kotlin.jvm.internal.Intrinsics;

/**
 * Bookmark edit button click that reports the bind-time position through onItemLongClick.
 */
public final class BookmarkEditClickListener implements View.OnClickListener {
    public final BookmarksAdapter owner;
    public final int position;

    public BookmarkEditClickListener(BookmarksAdapter bookmarksAdapter, int position) {
        this.owner = bookmarksAdapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        BookmarksAdapter bookmarksAdapter = this.owner;
        int position = this.position;
        Intrinsics.checkNotNullParameter(bookmarksAdapter, "this$0");
        // The listener is looked up when the click happens, not at bind time, so a listener set
        // after binding still receives it.
        AdapterItemListener adapterItemListener = bookmarksAdapter.getListener();
        // If no listener is set, the click is dropped.
        if (adapterItemListener != null) {
            Intrinsics.checkNotNullExpressionValue(view, "it");
            adapterItemListener.onItemLongClick(view, position);
        }
    }
}
