/*
 * At click time onClick fetches the adapter's current actionListener, so a listener installed or
 * swapped after binding receives the click. The forwarded book and position are the ones captured
 * on creation. The position stays as captured, so if the list changes order without a rebind, it
 * may no longer match where that book now sits.
 */
package app.audiobook.list;

import android.view.View;

import app.audiobook.model.Audiobook;
import app.listener.ItemActionListener;
import kotlin.jvm.internal.Intrinsics;

/**
 * Click on an item's hide control. It forwards the captured audiobook and position to
 * onItemHide, which the books list implements as the hidden-flag toggle.
 */
public final class AudiobookHideClickListener implements View.OnClickListener {
    public final Audiobook audiobook;
    public final AudiobookListAdapter owner;
    public final int position;

    public AudiobookHideClickListener(AudiobookListAdapter audiobookListAdapter, Audiobook audiobook, int position) {
        this.owner = audiobookListAdapter;
        this.audiobook = audiobook;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        AudiobookListAdapter audiobookListAdapter = this.owner;
        Audiobook audiobook = this.audiobook;
        int position = this.position;
        // These checks throw if the captured adapter or book is null, and they run before the
        // listener is looked up.
        Intrinsics.checkNotNullParameter(audiobookListAdapter, "this$0");
        Intrinsics.checkNotNullParameter(audiobook, "$audiobook");
        ItemActionListener itemActionListener = audiobookListAdapter.actionListener;
        // If no action listener is set, the click does nothing.
        if (itemActionListener != null) {
            Intrinsics.checkNotNullExpressionValue(view, "it");
            itemActionListener.onItemHide(view, audiobook, position);
        }
    }
}
