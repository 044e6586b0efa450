/*
 * Shows one row per key of monthlyBooks: the month written as a month name and year, with the size
 * of that month's book list beside it. Each bind looks the month up by position in the map's
 * iteration order. A row click sends that same position to clickListener through
 * MonthClickListener, so the receiver has to map the position back through the same key order.
 */
package app.audiobook.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.audiobook.model.Audiobook;
import app.listener.AdapterItemListener;
import cz.teldario.ltaudiobookplayer.R;
import kotlin.collections.CollectionsKt;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Lists the months in which books were finished, in the map's key order, each with its book count.
 */
public final class MonthAdapter extends RecyclerView.Adapter<MonthAdapter.MonthViewHolder> {

    public final LayoutInflater inflater;
    /**
     * Assigning a new map does not refresh the list by itself. Positions follow the map's
     * iteration order, which a LinkedHashMap keeps as insertion order.
     */
    public Map<Date, List<Audiobook>> monthlyBooks = new LinkedHashMap<>();
    public AdapterItemListener clickListener;
    /**
     * The LLLL pattern gives the standalone month name, which matters in languages with inflected
     * month names. The locale is the default at the time the adapter is constructed.
     */
    public final SimpleDateFormat monthFormat = new SimpleDateFormat("LLLL yyyy", Locale.getDefault());

    public final class MonthViewHolder extends RecyclerView.ViewHolder {
        public final TextView monthName;
        public final TextView booksCount;

        public MonthViewHolder(View view) {
            super(view);
            monthName = view.findViewById(R.id.monthName);
            booksCount = view.findViewById(R.id.monthBooksCount);
        }
    }

    public MonthAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return monthlyBooks.size();
    }

    @Override
    public MonthViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.monthly_list_item, parent, false);
        return new MonthViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MonthViewHolder holder, final int position) {
        // elementAt walks the key set up to position. Example: with three months, position 2 is
        // the third key in iteration order, and that row shows that key's list size.
        Date month = CollectionsKt.elementAt(monthlyBooks.keySet(), position);
        List<Audiobook> books = monthlyBooks.get(month);
        holder.monthName.setText(monthFormat.format(month));
        // A key whose value is null shows 0 instead of failing.
        holder.booksCount.setText(String.valueOf(books != null ? books.size() : 0));
        holder.itemView.setOnClickListener(new MonthClickListener(this, position));
    }
}
