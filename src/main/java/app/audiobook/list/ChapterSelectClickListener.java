/*
 * Click handler for a chapter row that stores the row's bound position as the adapter's
 * selectedIndex and then asks for a full refresh, so every visible row is bound again against the
 * new selection and the previously selected row updates too.
 */
package app.audiobook.list;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

/**
 * Marks a chapter as selected by its bind-time position.
 */
public final class ChapterSelectClickListener implements View.OnClickListener {
    public final ChapterAdapter owner;
    public final int position;

    public ChapterSelectClickListener(ChapterAdapter chapterAdapter, int position) {
        this.owner = chapterAdapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        ChapterAdapter chapterAdapter = this.owner;
        int position = this.position;
        Intrinsics.checkNotNullParameter(chapterAdapter, "this$0");
        // No listener is involved. The adapter's own selectedIndex changes, and then it is
        // refreshed.
        chapterAdapter.selectedIndex = position;
        chapterAdapter.notifyDataSetChanged();
    }
}
