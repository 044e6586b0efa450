/*
 * Runs on the main looper after a row's expand or collapse delay and forwards the click to the
 * adapter's action listener as a play request for the captured audiobook and position.
 */
package app.audiobook.list;

import android.view.View;

import app.audiobook.model.Audiobook;
import app.listener.ItemActionListener;
import kotlin.jvm.internal.Intrinsics;

public final class DelayedAudiobookClick implements Runnable {
    public final Audiobook audiobook;
    public final AudiobookListAdapter owner;
    public final int position;
    public final View view;

    public DelayedAudiobookClick(AudiobookListAdapter audiobookListAdapter, View view, Audiobook audiobook, int position) {
        this.owner = audiobookListAdapter;
        this.view = view;
        this.audiobook = audiobook;
        this.position = position;
    }

    @Override
    public final void run() {
        AudiobookListAdapter audiobookListAdapter = this.owner;
        View view = this.view;
        Audiobook audiobook = this.audiobook;
        int position = this.position;
        Intrinsics.checkNotNullParameter(audiobookListAdapter, "this$0");
        Intrinsics.checkNotNullParameter(audiobook, "$audiobook");
        // The listener is read when the runnable runs, not when it was posted, so if
        // actionListener is null by then the click is dropped without any error.
        ItemActionListener itemActionListener = audiobookListAdapter.actionListener;
        if (itemActionListener != null) {
            Intrinsics.checkNotNullExpressionValue(view, "it");
            itemActionListener.onItemPlay(view, audiobook, position);
        }
    }
}
