/*
 * onClick fetches the listener through getListener at click time and reports only the index
 * captured at bind, not a bookmark object. The receiver therefore has to map that index back to
 * its own bookmark list.
 */
package app.audiobook.list;

import android.view.View;

import app.listener.AdapterItemListener;
import kotlin.jvm.internal.Intrinsics;

/**
 * Bookmark delete button click. It reports the position captured at bind time through onItemClick.
 */
public final class BookmarkDeleteClickListener implements View.OnClickListener {
    public final BookmarksAdapter owner;
    public final int position;

    public BookmarkDeleteClickListener(BookmarksAdapter bookmarksAdapter, int position) {
        this.owner = bookmarksAdapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        BookmarksAdapter bookmarksAdapter = this.owner;
        int position = this.position;
        // Throws if the captured adapter is null.
        Intrinsics.checkNotNullParameter(bookmarksAdapter, "this$0");
        AdapterItemListener adapterItemListener = bookmarksAdapter.getListener();
        // If no listener is set, the click is dropped.
        if (adapterItemListener != null) {
            Intrinsics.checkNotNullExpressionValue(view, "it");
            adapterItemListener.onItemClick(view, position);
        }
    }
}
