/*
 * Binds a list of audiobooks into RecyclerView rows, each showing cover, title, listened and total
 * time, read status, tags, start and finish dates, and detail, hide, delete and listen actions.
 * setBooks replaces the list and redraws it. onCreateViewHolder reads the dark-mode and
 * show-by-folder preferences into adapter fields that onBindViewHolder then applies to every row.
 * Clicks go to separate listener objects that receive this adapter, the book and its position, and
 * long presses go to actionListener. selectedBooks decides which rows show their button bar, and
 * updateBook copies hide and delete flags into the list.
 */
package app.audiobook.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import cz.teldario.ltaudiobookplayer.R;
import cz.teldario.ltaudiobookplayer.common.Application;

import app.audiobook.model.Audiobook;
import app.audiobook.model.ReadStatus;
import app.audiobook.model.Tag;
import app.audiobook.util.AudiobookUtils;
import app.listener.ItemActionListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.collections.CollectionsKt;

public final class AudiobookListAdapter extends RecyclerView.Adapter<AudiobookListAdapter.AudiobookViewHolder> {

    public final LayoutInflater inflater;
    /**
     * Current rows. It starts as the same empty list as selectedBooks and is only ever swapped for
     * another list, by setBooks or updateBook, never added to or removed from here.
     */
    public List<Audiobook> books;
    /**
     * Empty until assigned from outside. A row shows its button bar only when
     * AudiobookUtils.indexOfAudiobook finds its book in this list.
     */
    public List<Audiobook> selectedBooks = CollectionsKt.emptyList();
    /**
     * Receives long presses on a row. It may stay null, in which case long presses are still
     * consumed but do nothing.
     */
    public ItemActionListener actionListener;
    /**
     * Day, month and four-digit year separated by dots, in the default locale. It is used for both
     * the start and the finish date.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    /**
     * Both flags are re-read from the default shared preferences each time a holder is created,
     * and every later bind uses them. A preference change therefore shows only after a new holder
     * has been created.
     */
    public boolean darkMode;
    public boolean showByFolder;

    public final class AudiobookViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout bookItemLayout;
        public final ImageView bookImage;
        public final TextView bookName;
        public final ImageView storageIcon;
        public final ImageView hiddenIcon;
        public final TextView actualLengthText;
        public final TextView lengthText;
        public final TextView statusText;
        public final TextView tagsText;
        public final TextView startDateText;
        public final TextView finishDateText;
        public final LinearLayout buttonsLayout;
        public final LinearLayout detailLayout;
        public final ImageView detailIcon;
        public final LinearLayout hideLayout;
        public final ImageView hideIcon;
        public final TextView hideText;
        public final LinearLayout deleteLayout;
        public final ImageView deleteIcon;
        public final TextView listenButton;

        /**
         * Looks up every child view once per holder, so binds reuse the references instead of
         * searching the tree.
         */
        public AudiobookViewHolder(final View view) {
            super(view);
            bookItemLayout = view.findViewById(R.id.bookItemLinearLayout);
            bookImage = view.findViewById(R.id.bookImage);
            bookName = view.findViewById(R.id.bookName);
            storageIcon = view.findViewById(R.id.storageIcon);
            hiddenIcon = view.findViewById(R.id.hiddenIcon);
            actualLengthText = view.findViewById(R.id.bookActualLength);
            lengthText = view.findViewById(R.id.bookLength);
            statusText = view.findViewById(R.id.bookStatus);
            tagsText = view.findViewById(R.id.bookTags);
            startDateText = view.findViewById(R.id.bookStartDate);
            finishDateText = view.findViewById(R.id.bookFinishedDate);
            buttonsLayout = view.findViewById(R.id.bookItemButtons);
            detailLayout = view.findViewById(R.id.detailLayout);
            detailIcon = view.findViewById(R.id.detailIcon);
            hideLayout = view.findViewById(R.id.hideLayout);
            hideIcon = view.findViewById(R.id.hideIcon);
            hideText = view.findViewById(R.id.hideText);
            deleteLayout = view.findViewById(R.id.deleteLayout);
            deleteIcon = view.findViewById(R.id.deleteIcon);
            listenButton = view.findViewById(R.id.bookItemListenBtn);
        }
    }

    public AudiobookListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        // Sharing the empty list makes getItemCount return 0 until setBooks is called.
        books = selectedBooks;
    }

    public final void setBooks(List<Audiobook> audiobooks) {
        books = audiobooks;
        // Redraws every row, because nothing compares the new list with the old one.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the book's id rather than the row index as the item id.
        return books.get(position).id;
    }

    @Override
    public AudiobookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(inflater.getContext());
        darkMode = prefs.getBoolean(inflater.getContext().getString(
                R.string.dark_mode_key), false);
        showByFolder = prefs.getBoolean("show_audiobooks_by_folder", false);
        View view = inflater.inflate(R.layout.audiobooks_list_item, parent, false);
        return new AudiobookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AudiobookViewHolder holder, final int position) {
        final Audiobook audiobook = books.get(position);

        // The title comes from getDisplayTitle with the current showByFolder flag and is passed
        // through AudiobookUtils.fixMojibake before display.
        holder.bookName.setText(AudiobookUtils.fixMojibake(audiobook.getDisplayTitle(showByFolder)));
        // Shows actualPlayTime plus the played offset as hh:mm:ss from milliseconds, e.g. 3723000 gives
        // 01:02:03. Hours do not wrap at 24, so 90000000 gives 25:00:00.
        holder.actualLengthText.setText(String.format("%02d:%02d:%02d", (audiobook.actualPlayTime + getPlayedOffset(audiobook)) / 3600000,
                ((audiobook.actualPlayTime + getPlayedOffset(audiobook)) % 3600000) / 60000,
                ((audiobook.actualPlayTime + getPlayedOffset(audiobook)) % 60000) / 1000));
        // Total duration uses the same hh:mm:ss split, e.g. 5400000 gives 01:30:00.
        holder.lengthText.setText(String.format("%02d:%02d:%02d", audiobook.duration / 3600000,
                (audiobook.duration % 3600000) / 60000,
                (audiobook.duration % 60000) / 1000));
        // readStatus is used as a ReadStatus ordinal and must be within the enum's range, or
        // the lookup throws.
        ReadStatus status = ReadStatus.values()[audiobook.readStatus];
        String statusLabel;
        // Matches on the enum constant's name. Only "read" and "reading" get their own labels, and
        // every other constant shows the not-read label.
        switch (status.name()) {
            default:
                statusLabel = Application.getContext().getString(R.string.status_not_read);
                break;
            case "read":
                statusLabel = Application.getContext().getString(R.string.status_read);
                break;
            case "reading":
                statusLabel = Application.getContext().getString(R.string.status_reading);
                break;
        }
        holder.statusText.setText(inflater.getContext().getString(R.string.book_status, statusLabel));
        String tags = inflater.getContext().getString(R.string.none);
        // Names are joined with ", " and the trailing two characters are cut, e.g. tags A and B
        // build "A, B, " and end as "A, B". With no tags the none string is shown.
        List<Tag> parsedTags = AudiobookUtils.parseTags(audiobook.tags);
        if (!parsedTags.isEmpty()) {
            tags = "";
            for (Tag tag : parsedTags) {
                tags = tags + tag.name + ", ";
            }
            tags = tags.substring(0, tags.length() - 2);
        }
        holder.tagsText.setText(inflater.getContext().getString(R.string.book_tags, tags));

        Calendar calendar = Calendar.getInstance();
        // The date is formatted first and then overwritten with an empty value when startReading
        // is zero or negative, so unset times never show the 1970 epoch date.
        calendar.setTimeInMillis(audiobook.startReading);
        holder.startDateText.setText(inflater.getContext().getString(R.string.book_started, dateFormat.format(calendar.getTime())));
        if (audiobook.startReading <= 0) {
            holder.startDateText.setText(inflater.getContext().getString(R.string.book_started, ""));
        }

        calendar = Calendar.getInstance();
        // Same rule for the finish date: stopReading at or below zero leaves the label blank.
        calendar.setTimeInMillis(audiobook.stopReading);
        holder.finishDateText.setText(inflater.getContext().getString(R.string.book_finished, dateFormat.format(calendar.getTime())));
        if (audiobook.stopReading <= 0) {
            holder.finishDateText.setText(inflater.getContext().getString(R.string.book_finished, ""));
        }

        // Listeners are recreated on each bind and carry the position at bind time along with the
        // book.
        holder.listenButton.setOnClickListener(new AudiobookListenClickListener(this, audiobook, position));
        holder.detailLayout.setOnClickListener(new AudiobookDetailClickListener(this, audiobook, position));
        holder.hideLayout.setOnClickListener(new AudiobookHideClickListener(this, audiobook, position));
        holder.deleteLayout.setOnClickListener(new AudiobookDeleteClickListener(this, audiobook, position));
        holder.bookItemLayout.setOnClickListener(new AudiobookExpandClickListener(holder, this, audiobook, position));
        // Returning true consumes the long press, so Android does not also deliver a normal click
        // for it.
        holder.bookItemLayout.setOnLongClickListener(v -> {
            if (actionListener != null) actionListener.onItemLongPress(v, audiobook, position);
            return true;
        });

        // The placeholder is set before Glide's asynchronous load so a recycled row never shows
        // the previous book's cover. The path is parsed as a Uri, loaded at 300x300, and falls
        // back to the placeholder on error.
        holder.bookImage.setImageResource(R.drawable.book_placeholder_full);
        Glide.with(holder.itemView)
                .load(Uri.parse(audiobook.path))
                .placeholder(R.drawable.book_placeholder_full)
                .error(R.drawable.book_placeholder_full)
                .override(300, 300).into(holder.bookImage);

        // Every state below is set to a default first and then overridden, because recycled
        // holders keep whatever the last bind left.
        holder.bookName.setTextColor(ContextCompat.getColor(inflater.getContext(), R.color.colorPrimaryGrey));
        holder.listenButton.setText(inflater.getContext().getString(R.string.listen));
        if (audiobook.isPlayingNow) {
            holder.bookName.setTextColor(ContextCompat.getColor(inflater.getContext(), R.color.colorAccent));
            holder.listenButton.setText(inflater.getContext().getString(R.string.listening));
        }

        holder.storageIcon.setVisibility(View.GONE);
        holder.deleteLayout.setVisibility(View.VISIBLE);
        holder.listenButton.setBackgroundResource(R.drawable.button_grey);
        // When fileURI names an existing file, the storage icon shows, the delete action hides and
        // the listen button turns red. Otherwise the row shows grey with delete available.
        File file = new File(audiobook.fileURI);
        if (file.exists()) {
            holder.storageIcon.setVisibility(View.VISIBLE);
            holder.deleteLayout.setVisibility(View.GONE);
            holder.listenButton.setBackgroundResource(R.drawable.button_red);
        }

        holder.hiddenIcon.setVisibility(View.GONE);
        holder.hideIcon.setImageResource(R.drawable.ic_round_visibility_off_black_24);
        holder.hideText.setText(inflater.getContext().getString(R.string.hide_audiobook));
        // Icon colour follows darkMode: white variants in dark mode, black otherwise. The hidden
        // state below swaps the icon and label to the unhide versions.
        if (darkMode)
            holder.hideIcon.setImageResource(R.drawable.ic_round_visibility_off_white_24);

        if (audiobook.isHidden) {
            holder.hiddenIcon.setVisibility(View.VISIBLE);
            holder.hideIcon.setImageResource(R.drawable.ic_round_visibility_black_24);
            holder.hideText.setText(inflater.getContext().getString(R.string.unhide_audiobook));
            if (darkMode)
                holder.hideIcon.setImageResource(R.drawable.ic_round_visibility_white_24);
        }

        // The button bar stays collapsed unless the book is in selectedBooks. The isEmpty check
        // skips the index search when nothing is selected.
        holder.buttonsLayout.setVisibility(View.GONE);
        if (!selectedBooks.isEmpty() && AudiobookUtils.indexOfAudiobook(audiobook, selectedBooks) > -1)
            holder.buttonsLayout.setVisibility(View.VISIBLE);
        // The hide action's background is the dark dialog colour in dark mode and the grey
        // selection colour otherwise.
        holder.hideLayout.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), darkMode ?
                R.color.colorBackgroundDialogDark : R.color.colorGreySelection));

        holder.detailIcon.setImageResource(R.drawable.ic_round_read_more_black_24);
        holder.deleteIcon.setImageResource(R.drawable.ic_round_delete_black_24);
        if (darkMode) {
            holder.detailIcon.setImageResource(R.drawable.ic_round_read_more_white_24);
            holder.deleteIcon.setImageResource(R.drawable.ic_round_delete_white_24);
        }

        Log.d("Audiobook", audiobook.bookName);
    }

    // Total length of all chapters before the current one.
    public final long getPlayedOffset(Audiobook audiobook) {
        // Walks the chapters in map iteration order, adding each length, and stops at index
        // actualPlayChapter. For example, lengths 1000, 2000 and 3000 with actualPlayChapter 2 sum
        // to 6000 at that entry and return 6000 - 3000 = 3000.
        long count = 0;
        long lastChapterLength = 0;
        int i = 0;
        Map<String, Object[]> chapters = audiobook.getChapters();
        for (Map.Entry<String, Object[]> entry : chapters.entrySet()) {
            // Element 0 of each chapter value is the chapter length and must be a boxed Long, or
            // the cast throws.
            lastChapterLength = (long) entry.getValue()[0];
            count += lastChapterLength;
            if (i == audiobook.actualPlayChapter) {
                return count - lastChapterLength;
            }
            i++;
        }
        // Reached when actualPlayChapter is negative or not below the chapter count, or when there
        // are no chapters, so no offset is added.
        return 0;
    }

    /**
     * Copies isHidden and isDeleted onto every entry with the same id. With justPinStatus,
     * matching entries are dropped when the incoming book is deleted. Other entries keep their
     * order. Nothing is redrawn when no id matches.
     */
    public final void updateBook(Audiobook audiobook, boolean justPinStatus) {
        // Builds a new list instead of editing books. A matching entry is kept only when
        // justPinStatus is true and the incoming book is not deleted, so with justPinStatus false
        // every matching entry is removed. Its flags are updated in either case.
        List<Audiobook> updatedList = new ArrayList<>();
        boolean updated = false;
        for (int i = 0; i < books.size(); i++) {
            if (audiobook.id == books.get(i).id) {
                books.get(i).isHidden = audiobook.isHidden;
                books.get(i).isDeleted = audiobook.isDeleted;
                if (justPinStatus && !audiobook.isDeleted) {
                    updatedList.add(books.get(i));
                }
                updated = true;
            } else {
                updatedList.add(books.get(i));
            }
        }
        if (updated) {
            books = updatedList;
            notifyDataSetChanged();
        }
    }

}
