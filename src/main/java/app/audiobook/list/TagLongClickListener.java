/*
 * Turns a long press on a tag row into a menu request to the TagAdapter's click listener, for the
 * row position captured at bind time.
 */
package app.audiobook.list;

import android.view.View;

import app.listener.AdapterItemListener;
import kotlin.jvm.internal.Intrinsics;

public final class TagLongClickListener implements View.OnLongClickListener {
    public final TagAdapter owner;
    public final int position;

    public TagLongClickListener(TagAdapter tagAdapter, int position) {
        this.owner = tagAdapter;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View view) {
        TagAdapter tagAdapter = this.owner;
        int position = this.position;
        Intrinsics.checkNotNullParameter(tagAdapter, "this$0");
        AdapterItemListener adapterItemListener = tagAdapter.clickListener;
        if (adapterItemListener != null) {
            Intrinsics.checkNotNullExpressionValue(view, "it");
            adapterItemListener.onItemMenuClick(view, position);
        }
        // Returning true consumes the long press even when no listener is set, so no ordinary
        // click follows it.
        return true;
    }
}
