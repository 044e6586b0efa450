/*
 * Observes a list of tags and copies each new list into the TagListDialog it was built with. On
 * every change it replaces that dialog's allTags contents, passes allTags together with the
 * dialog's selectedTags to its tagListAdapter, and then sets the visibility of emptyTagView. All
 * of the state it writes lives in the dialog's fields, so the adapter and the label must be
 * assigned before the first change arrives, or the observer throws.
 */
package app.bookmarks;

import android.view.View;
import android.widget.TextView;

import app.audiobook.list.TagListAdapter;
import app.audiobook.model.Tag;

import androidx.lifecycle.Observer;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class TagListObserver implements Observer<List<? extends Tag>> {
    public final TagListDialog fragment;

    @Override
    public final void onChanged(List<? extends Tag> list) {
        TagListDialog dialog = this.fragment;
        // The list is cleared before the null check below, so a null delivery leaves allTags empty
        // and then throws.
        dialog.allTags.clear();
        List tags = dialog.allTags;
        Intrinsics.checkNotNullExpressionValue(list, "tagList");
        tags.addAll(list);
        TagListAdapter tagListAdapter = dialog.tagListAdapter;
        if (tagListAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tagListAdapter");
            throw null;
        }
        // The adapter receives the dialog's own allTags list and its selectedTags, not the
        // delivered list.
        tagListAdapter.setTags(dialog.allTags, dialog.selectedTags);
        TextView emptyTagList = dialog.emptyTagView;
        if (emptyTagList == null) {
            Intrinsics.throwUninitializedPropertyAccessException("emptyTagList");
            throw null;
        }
        // Hidden first so an earlier empty state does not linger once tags arrive.
        emptyTagList.setVisibility(View.GONE);
        // Visibility follows the adapter's getItemCount() after setTags, not the size of the
        // delivered list.
        TagListAdapter adapter = dialog.tagListAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tagListAdapter");
            throw null;
        }
        // The empty-list label is shown only when the adapter has nothing to display
        if (adapter.getItemCount() <= 0) {
            TextView emptyView = dialog.emptyTagView;
            if (emptyView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("emptyTagList");
                throw null;
            }
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public TagListObserver(TagListDialog tagListDialog) {
        this.fragment = tagListDialog;
    }
}
