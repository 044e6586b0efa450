/*
 * Toggles one tag in a TagListAdapter's selection when its row is clicked, then makes the adapter
 * rebind every row.
 */
package app.audiobook.list;

import android.view.View;

import app.audiobook.model.Tag;
import kotlin.jvm.internal.Intrinsics;

public final class TagSelectClickListener implements View.OnClickListener {
    public final TagListAdapter adapter;
    /**
     * Despite its name, this holds the tag's index in selectedTags from bind time, or -1 when the
     * tag is not selected.
     */
    public final int position;
    public final Tag tag;

    public TagSelectClickListener(int position, TagListAdapter tagListAdapter, Tag clickedTag) {
        this.position = position;
        this.adapter = tagListAdapter;
        this.tag = clickedTag;
    }

    @Override
    public final void onClick(View view) {
        int selectedIndex = this.position;
        TagListAdapter tagListAdapter = this.adapter;
        Tag clickedTag = this.tag;
        Intrinsics.checkNotNullParameter(tagListAdapter, "this$0");
        Intrinsics.checkNotNullParameter(clickedTag, "$tag");
        // a non-negative index means the tag is already selected, so toggle it off
        if (selectedIndex > -1) {
            // Removal uses the stored index. It stays valid because every toggle rebinds all rows
            // and rebuilds their listeners.
            tagListAdapter.selectedTags.remove(selectedIndex);
        } else {
            tagListAdapter.selectedTags.add(clickedTag);
        }
        tagListAdapter.notifyDataSetChanged();
    }
}
