/*
 * Shows one title per book and wires each row to a new BookClickListener that calls back through
 * clickListener. The list is held by reference, so getItemCount reads its current size.
 * clickListener is read at click time, so it can be assigned after rows are bound.
 */
package app.audiobook.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.audiobook.model.Audiobook;
import app.listener.AdapterItemListener;
import cz.teldario.ltaudiobookplayer.R;

import java.util.List;

/**
 * The books of one tag, inside an expanded tag row. A tap reports the book through onItemValueChanged.
 */
public final class BookAdapter extends RecyclerView.Adapter<BookAdapter.BookViewHolder> {

    public final LayoutInflater inflater;
    public final List<Audiobook> books;
    public final boolean showByFolder;
    public AdapterItemListener clickListener;

    public static final class BookViewHolder extends RecyclerView.ViewHolder {
        public final TextView bookName;

        public BookViewHolder(View view) {
            super(view);
            // The inflated root itself is the TextView, so my_tags_book_item must have a TextView
            // as its root or this cast throws ClassCastException.
            bookName = (TextView) view;
        }
    }

    public BookAdapter(LayoutInflater inflater, List<Audiobook> books, boolean showByFolder) {
        this.inflater = inflater;
        this.books = books;
        this.showByFolder = showByFolder;
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BookViewHolder(inflater.inflate(R.layout.my_tags_book_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BookViewHolder holder, int position) {
        Audiobook audiobook = books.get(position);
        holder.bookName.setText(audiobook.getDisplayTitle(showByFolder));
        // A fresh listener on every bind captures the book and position for that bind, replacing
        // any listener left from a row the holder showed earlier.
        holder.bookName.setOnClickListener(new BookClickListener(this, audiobook, position));
    }
}
