/*
 * Shows a list of tags, each with a checkbox, and keeps a separate mutable list of selected tags
 * that row clicks toggle. setTags supplies both lists and rebinds every row. onBindViewHolder
 * finds the tag's index in the selection by case-insensitive name and stores it in a
 * TagSelectClickListener. That listener adds or removes the tag and calls notifyDataSetChanged, so
 * every row rebinds and each listener gets a fresh index. A dark mode flag, read from default
 * shared preferences when rows are created, chooses the row colours.
 */
package app.audiobook.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.audiobook.model.Tag;
import cz.teldario.ltaudiobookplayer.R;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TagListAdapter extends RecyclerView.Adapter {
    /**
     * Read from the dark mode preference each time a row view is created and used by every bind
     * after that.
     */
    public boolean darkMode;
    public final LayoutInflater inflater;
    /**
     * Owned by the adapter: setTags copies the caller's list into it, and TagSelectClickListener
     * adds and removes entries in place.
     */
    public List<Tag> selectedTags;
    public List<Tag> tags;

    public TagListAdapter(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Empty until setTags is called, so getItemCount returns 0 and no row is bound.
        this.tags = EmptyList.INSTANCE;
        this.selectedTags = new ArrayList();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        Intrinsics.checkNotNullExpressionValue(layoutInflater, "from(context)");
        this.inflater = layoutInflater;
    }

    @Override
    public int getItemCount() {
        return this.tags.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TagViewHolder tagViewHolder = (TagViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(tagViewHolder, "holder");
        Tag tag = this.tags.get(position);
        Iterator<Tag> it = this.selectedTags.iterator();
        // index of this tag in the selection, or -1 when it is not selected
        int selectedIndex = 0;
        while (true) {
            if (!it.hasNext()) {
                selectedIndex = -1;
                break;
            }
            int nextIndex = selectedIndex + 1;
            if (kotlin.text.StringsKt.equals(tag.name, it.next().name, true)) {
                break;
            }
            selectedIndex = nextIndex;
        }
        tagViewHolder.tagName.setText(tag.name);
        tagViewHolder.tagLayout.setOnClickListener(new TagSelectClickListener(selectedIndex, this, tag));
        // The empty box is set first because holders are recycled; without it a row could keep the
        // ticked box of a tag bound to it earlier.
        tagViewHolder.assignCheckbox.setImageResource(R.drawable.checkbox_empty);
        if (selectedIndex > -1) {
            tagViewHolder.assignCheckbox.setImageResource(R.drawable.checkbox_true);
        }
        // The base colour is set first and even positions override it, giving stripes: rows 0, 2
        // and 4 get the black or grey selection colour, and odd rows keep the background colour.
        tagViewHolder.tagLayout.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this.inflater.getContext(), this.darkMode ? R.color.colorBackgroundDialogDark : R.color.colorBackground));
        if (position % 2 == 0) {
            tagViewHolder.tagLayout.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this.inflater.getContext(), this.darkMode ? R.color.colorBlack : R.color.colorGreySelection));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        this.darkMode = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this.inflater.getContext()).getBoolean(this.inflater.getContext().getString(R.string.dark_mode_key), false);
        View rootView = this.inflater.inflate(R.layout.tag_list_dialog_item, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(rootView, "rootView");
        return new TagViewHolder(rootView);
    }

    public final void setTags(List<Tag> tagList, List<Tag> selectedTagList) {
        Intrinsics.checkNotNullParameter(tagList, "tagList");
        Intrinsics.checkNotNullParameter(selectedTagList, "selectedTagList");
        this.tags = tagList;
        // This is a copy, so toggles change the adapter's list and not the caller's
        // selectedTagList.
        this.selectedTags = CollectionsKt.toMutableList(selectedTagList);
        notifyDataSetChanged();
    }

    /**
     * Looks up the row layout, the name text and the checkbox image once per inflated view; a
     * missing id fails the non-null check when the holder is built.
     */
    public final class TagViewHolder extends RecyclerView.ViewHolder {
        public final ImageView assignCheckbox;
        public final RelativeLayout tagLayout;
        public final TextView tagName;

        public TagViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(TagListAdapter.this, "this$0");
            Intrinsics.checkNotNullParameter(view, "view");
            View tagLayoutView = view.findViewById(cz.teldario.ltaudiobookplayer.R.id.tagLayout);
            Intrinsics.checkNotNullExpressionValue(tagLayoutView, "view.findViewById(R.id.tagLayout)");
            this.tagLayout = (RelativeLayout) tagLayoutView;
            View tagNameView = view.findViewById(cz.teldario.ltaudiobookplayer.R.id.tagName);
            Intrinsics.checkNotNullExpressionValue(tagNameView, "view.findViewById(R.id.tagName)");
            this.tagName = (TextView) tagNameView;
            View assignCheckboxView = view.findViewById(cz.teldario.ltaudiobookplayer.R.id.assignCheckbox);
            Intrinsics.checkNotNullExpressionValue(assignCheckboxView, "view.findViewById(R.id.assignCheckbox)");
            this.assignCheckbox = (ImageView) assignCheckboxView;
        }
    }
}
