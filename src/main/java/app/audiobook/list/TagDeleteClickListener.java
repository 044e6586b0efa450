/*
 * Click handler for a tag row's delete button. It sends the clicked view and the row's bind-time
 * position to the adapter's clickListener as an item click. The listener is fetched at click time,
 * and the click is dropped if none is set. The edit button sends onItemLongClick instead, so the
 * two buttons reach the listener through different callbacks.
 */
package app.audiobook.list;

import android.view.View;

import app.listener.AdapterItemListener;
import kotlin.jvm.internal.Intrinsics;

/**
 * Tag delete button click that reports the bind-time position through onItemClick.
 */
public final class TagDeleteClickListener implements View.OnClickListener {
    public final TagAdapter owner;
    public final int position;

    public TagDeleteClickListener(TagAdapter tagAdapter, int position) {
        this.owner = tagAdapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        TagAdapter tagAdapter = this.owner;
        int position = this.position;
        Intrinsics.checkNotNullParameter(tagAdapter, "this$0");
        AdapterItemListener adapterItemListener = tagAdapter.clickListener;
        // If no listener is set, the click is dropped.
        if (adapterItemListener != null) {
            Intrinsics.checkNotNullExpressionValue(view, "it");
            adapterItemListener.onItemClick(view, position);
        }
    }
}
