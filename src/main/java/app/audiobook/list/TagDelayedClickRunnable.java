/*
 * Runs after a tag row's expand or collapse delay and passes the clicked view, the tag and the
 * bound position to the TagAdapter's click listener as a value change.
 */
package app.audiobook.list;

import android.view.View;

import app.audiobook.model.Tag;
import app.listener.AdapterItemListener;
import kotlin.jvm.internal.Intrinsics;

public final class TagDelayedClickRunnable implements Runnable {
    public final TagAdapter owner;
    public final int position;
    public final Tag tag;
    public final View view;

    public TagDelayedClickRunnable(TagAdapter tagAdapter, View clickedView, Tag clickedTag, int position) {
        this.owner = tagAdapter;
        this.view = clickedView;
        this.tag = clickedTag;
        this.position = position;
    }

    @Override
    public final void run() {
        TagAdapter tagAdapter = this.owner;
        View clickedView = this.view;
        Tag clickedTag = this.tag;
        int position = this.position;
        Intrinsics.checkNotNullParameter(tagAdapter, "this$0");
        Intrinsics.checkNotNullParameter(clickedTag, "$tag");
        // clickListener is read at run time; when it is null nothing is reported and no error is
        // raised.
        AdapterItemListener adapterItemListener = tagAdapter.clickListener;
        if (adapterItemListener != null) {
            Intrinsics.checkNotNullExpressionValue(clickedView, "it");
            adapterItemListener.onItemValueChanged(clickedView, clickedTag, position);
        }
    }
}
