/*
 * Refreshes the tag list screen each time the observed list changes. The fragment's tagList is
 * refilled in place and handed, with the fragment's selectedTags, to its TagAdapter. The
 * empty-list view then shows only when the adapter reports no items.
 */
package app.mytags;

import android.view.View;

import androidx.lifecycle.Observer;

import cz.teldario.ltaudiobookplayer.ui.mytags.MyTagsFragment;

import app.audiobook.list.TagAdapter;

import java.util.List;

public final class TagListObserver implements Observer {
    public final MyTagsFragment fragment;

    public TagListObserver(MyTagsFragment myTagsFragment) {
        this.fragment = myTagsFragment;
    }

    @Override
    public final void onChanged(Object value) {
        List list = (List) value;
        this.fragment.tagList.clear();
        this.fragment.tagList.addAll(list);
        TagAdapter adapter = this.fragment.tagListAdapter;
        adapter.tags = this.fragment.tagList;
        adapter.notifyDataSetChanged();
        // The same adapter also gets the fragment's current selection.
        adapter.selectedTags = this.fragment.selectedTags;
        adapter.notifyDataSetChanged();
        // The view is hidden first and shown again only for a count of zero or less, so every
        // change leaves it in exactly one state.
        this.fragment.emptyTagListView.setVisibility(View.GONE);
        if (this.fragment.tagListAdapter.getItemCount() <= 0) {
            this.fragment.emptyTagListView.setVisibility(View.VISIBLE);
        }
    }
}
