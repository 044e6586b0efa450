/*
 * Lists events as a short date followed by a name. Each event is a map whose first key is a
 * timestamp in milliseconds and whose value under that key is the event name. Dates are shown
 * through a clone of the adapter's calendar using a day and abbreviated month pattern in the
 * default locale.
 */
package app.audiobook.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.teldario.ltaudiobookplayer.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;

import kotlin.collections.CollectionsKt;

public final class EventAdapter extends RecyclerView.Adapter<EventAdapter.EventViewHolder> {

    public final LayoutInflater inflater;
    /**
     * Starts empty, so nothing is shown until the list is replaced from outside.
     */
    public List<? extends Map<Long, String>> events = CollectionsKt.emptyList();
    public Calendar calendar;
    public final SimpleDateFormat dateFormat;

    public final class EventViewHolder extends RecyclerView.ViewHolder {
        public final TextView dateText;
        public final TextView nameText;

        public EventViewHolder(View view) {
            super(view);
            dateText = view.findViewById(R.id.eventDate);
            nameText = view.findViewById(R.id.eventName);
        }
    }

    public EventAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        calendar = Calendar.getInstance(Locale.getDefault());
        // Day without padding and abbreviated month name, e.g. "5 Mar" in an English locale.
        dateFormat = new SimpleDateFormat("d MMM", Locale.getDefault());
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public EventAdapter.EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.event_list_item, parent, false);
        return new EventViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final EventViewHolder holder, final int position) {
        // A clone keeps the shared calendar unchanged while each row sets its own time.
        Calendar localCal = (Calendar) calendar.clone();
        Map<Long, String> event = events.get(position);
        // The first key of the event map is the event's timestamp.
        Iterable<Long> keys = event.keySet();
        Long firstKey;
        // The key set is normally not a List, so the iterator branch is the usual path. An event
        // map with no entries throws NoSuchElementException.
        if (keys instanceof List) {
            firstKey = CollectionsKt.first((List<Long>) keys);
        } else {
            Iterator<Long> iterator = keys.iterator();
            if (!iterator.hasNext()) {
                throw new NoSuchElementException("Collection is empty.");
            }
            firstKey = iterator.next();
        }
        long timeInMillis = firstKey;
        localCal.setTimeInMillis(timeInMillis);

        String date = dateFormat.format(localCal.getTime());
        holder.dateText.setText(String.format("%s ", date));

        // Looks up the name under the same timestamp key. Both texts get a trailing space from the
        // "%s " format.
        holder.nameText.setText(String.format("%s ", event.get(timeInMillis)));
    }

}
