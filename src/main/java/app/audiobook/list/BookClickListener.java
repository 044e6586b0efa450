/*
 * onClick reads the adapter's clickListener when the click happens, so a listener assigned after
 * binding still receives it. The captured book and position come from onBindViewHolder and are not
 * refreshed if the list changes.
 */
package app.audiobook.list;

import android.view.View;

import app.audiobook.model.Audiobook;
import app.listener.AdapterItemListener;
import kotlin.jvm.internal.Intrinsics;

/**
 * Book row click that passes the captured audiobook and bind-time position to onItemValueChanged.
 */
public final class BookClickListener implements View.OnClickListener {
    public final Audiobook audiobook;
    public final BookAdapter owner;
    public final int position;

    public BookClickListener(BookAdapter bookAdapter, Audiobook audiobook, int position) {
        this.owner = bookAdapter;
        this.audiobook = audiobook;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        BookAdapter bookAdapter = this.owner;
        Audiobook audiobook = this.audiobook;
        int position = this.position;
        // Both checks throw if the captured adapter or book is null, before the listener is read.
        Intrinsics.checkNotNullParameter(bookAdapter, "this$0");
        Intrinsics.checkNotNullParameter(audiobook, "$audiobook");
        AdapterItemListener adapterItemListener = bookAdapter.clickListener;
        // If no listener is set, the click is dropped.
        if (adapterItemListener != null) {
            Intrinsics.checkNotNullExpressionValue(view, "it");
            adapterItemListener.onItemValueChanged(view, audiobook, position);
        }
    }
}
