/*
 * Binds each entry of tags to a row with the tag's name, an expand arrow, edit and delete buttons,
 * and a nested list of books. Each bind filters books down to those whose parsed tags contain the
 * row's tag. It wraps them in a fresh BookAdapter that shares this adapter's clickListener, and
 * shows the nested list only when the tag is found in selectedTags. Clicks leave through small
 * listener classes carrying the bind-time position. The expand click is also handed the holder and
 * the tag.
 */
package app.audiobook.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audiobook.model.Audiobook;
import app.audiobook.model.Tag;
import app.audiobook.util.AudiobookUtils;
import app.listener.AdapterItemListener;
import cz.teldario.ltaudiobookplayer.R;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's tags. A tag row expands to the books that carry the tag (matched by name,
 * ignoring case); the expanded tags are the ones in selectedTags.
 */
public final class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {

    public final LayoutInflater inflater;
    public List<Tag> tags = CollectionsKt.emptyList();
    /**
     * Tags whose rows are shown expanded. Membership is tested with AudiobookUtils.indexOfTag, not
     * with list equality.
     */
    public List<Tag> selectedTags = new ArrayList<>();
    public List<Audiobook> books = new ArrayList<>();
    public AdapterItemListener clickListener;
    /**
     * Set each time a holder is created and passed to every nested BookAdapter built afterwards.
     */
    public boolean showByFolder;

    public final class TagViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout tagLayout;
        public final ImageView arrowIcon;
        public final TextView tagName;
        public final TextView editButton;
        public final TextView deleteButton;
        public final RecyclerView booksList;

        public TagViewHolder(View view) {
            super(view);
            tagLayout = view.findViewById(R.id.tagLayout);
            arrowIcon = view.findViewById(R.id.arrowIcon);
            tagName = view.findViewById(R.id.tagName);
            editButton = view.findViewById(R.id.editTag);
            deleteButton = view.findViewById(R.id.deleteTag);
            booksList = view.findViewById(R.id.booksList);
            // Each row's nested list gets its vertical layout manager once, when the holder is
            // created. Binding only swaps its adapter.
            booksList.setLayoutManager(new LinearLayoutManager(view.getContext()));
        }
    }

    public TagAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Because this is read here and not in onBindViewHolder, a changed preference is picked up
        // only when the next holder is created.
        showByFolder = PreferenceManager.getDefaultSharedPreferences(inflater.getContext()).getBoolean("show_audiobooks_by_folder", false);
        View view = inflater.inflate(R.layout.my_tags_list_item, parent, false);
        return new TagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TagViewHolder holder, final int position) {
        Tag tag = tags.get(position);
        holder.tagName.setText(tag.name);
        holder.tagLayout.setOnClickListener(new TagExpandClickListener(holder, this, tag, position));
        holder.tagLayout.setOnLongClickListener(new TagLongClickListener(this, position));
        holder.editButton.setOnClickListener(new TagEditClickListener(this, position));
        holder.deleteButton.setOnClickListener(new TagDeleteClickListener(this, position));

        // The books of this tag, rebuilt on every bind because holders are recycled.
        List<Audiobook> tagBooks = new ArrayList<>();
        for (Audiobook audiobook : books) {
            // A book belongs to the tag when indexOfTag finds the tag in the book's parsed tag
            // list; -1 means absent.
            if (AudiobookUtils.indexOfTag(tag, AudiobookUtils.parseTags(audiobook.tags)) > -1) {
                tagBooks.add(audiobook);
            }
        }
        BookAdapter bookAdapter = new BookAdapter(inflater, tagBooks, showByFolder);
        bookAdapter.clickListener = clickListener;
        holder.booksList.setAdapter(bookAdapter);

        // Only the expanded tags show their books.
        holder.booksList.setVisibility(View.GONE);
        // Visibility, height and arrow are reset first, so a recycled holder that was expanded for
        // another tag starts collapsed.
        holder.booksList.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.arrowIcon.setImageResource(R.drawable.ic_round_keyboard_arrow_down_24);
        if (AudiobookUtils.indexOfTag(tag, selectedTags) > -1) {
            holder.booksList.setVisibility(View.VISIBLE);
            holder.arrowIcon.setImageResource(R.drawable.ic_round_keyboard_arrow_up_24);
        }
    }
}
