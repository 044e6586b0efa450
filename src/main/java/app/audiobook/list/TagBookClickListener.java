package app.audiobook.list;

import android.view.View;

import app.audiobook.model.Audiobook;
import app.listener.AdapterItemListener;

/**
 * Click on a book inside an expanded tag row. It reports the book and the tag's position through
 * onItemValueChanged.
 */
public final class TagBookClickListener implements View.OnClickListener {
    public final TagAdapter owner;
    public final Audiobook audiobook;
    public final int position;

    public TagBookClickListener(TagAdapter tagAdapter, Audiobook audiobook, int position) {
        this.owner = tagAdapter;
        this.audiobook = audiobook;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        AdapterItemListener adapterItemListener = owner.clickListener;
        // If no listener is set, the click is dropped.
        if (adapterItemListener != null) {
            adapterItemListener.onItemValueChanged(view, audiobook, position);
        }
    }
}
