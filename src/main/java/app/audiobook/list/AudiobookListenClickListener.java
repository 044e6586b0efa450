/*
 * onClick takes the adapter's actionListener as it is when the click happens, so a listener
 * assigned after binding still gets the event. The book and position it passes on were captured at
 * creation. The position is not looked up again, so it can lag behind the item's real place if the
 * list shifted without a rebind.
 */
package app.audiobook.list;

import android.view.View;

import app.audiobook.model.Audiobook;
import app.listener.ItemActionListener;
import kotlin.jvm.internal.Intrinsics;

/**
 * Click on an item's listen button. It forwards the captured audiobook and bind-time position to
 * onItemListen.
 */
public final class AudiobookListenClickListener implements View.OnClickListener {
    public final Audiobook audiobook;
    public final AudiobookListAdapter owner;
    public final int position;

    public AudiobookListenClickListener(AudiobookListAdapter audiobookListAdapter, Audiobook audiobook, int position) {
        this.owner = audiobookListAdapter;
        this.audiobook = audiobook;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        AudiobookListAdapter audiobookListAdapter = this.owner;
        Audiobook audiobook = this.audiobook;
        int position = this.position;
        // Both checks throw when the captured adapter or book is null, ahead of the listener
        // lookup.
        Intrinsics.checkNotNullParameter(audiobookListAdapter, "this$0");
        Intrinsics.checkNotNullParameter(audiobook, "$audiobook");
        ItemActionListener itemActionListener = audiobookListAdapter.actionListener;
        // If no action listener is set, the click does nothing.
        if (itemActionListener != null) {
            Intrinsics.checkNotNullExpressionValue(view, "it");
            itemActionListener.onItemListen(view, audiobook, position);
        }
    }
}
