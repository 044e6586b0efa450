/*
 * Binds a month grid of day cells that each show their day number. Days outside the shown month
 * are faded, weekend days inside it use the accent colour, and days matching an event by month and
 * day of month get a white number on a red circle. setDates supplies the cell dates, the event
 * dates and the calendar whose month counts as shown, then redraws the whole grid.
 */
package app.audiobook.list;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cz.teldario.ltaudiobookplayer.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;

public final class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.CalendarDayViewHolder> {

    public final LayoutInflater inflater;
    public List<? extends Date> dates;
    public List<? extends Date> eventDates = CollectionsKt.emptyList();
    /**
     * Its month decides which cells count as the shown month, and it is cloned for every date
     * conversion so it is never modified.
     */
    public Calendar currentCalendar;

    public final class CalendarDayViewHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout dayLayout;
        public final TextView dayText;
        /**
         * Captured at holder creation so each bind can restore the layout's original colour after
         * a weekend or event colour was applied.
         */
        public final ColorStateList defaultTextColor;

        public CalendarDayViewHolder(View view) {
            super(view);
            dayLayout = view.findViewById(R.id.dayLayout);
            dayText = view.findViewById(R.id.day);
            defaultTextColor = dayText.getTextColors();
        }
    }

    public CalendarAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        // Both lists start as the same empty list, so the grid has no cells until setDates is
        // called.
        dates = eventDates;
        currentCalendar = Calendar.getInstance(Locale.getDefault());
    }

    public final void setDates(List<? extends Date> dateList, List<? extends Date> eventDateList, Calendar currentDate) {
        dates = dateList;
        eventDates = eventDateList;
        currentCalendar = currentDate;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    @Override
    public CalendarAdapter.CalendarDayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.calendar_grid_item, parent, false);
        return new CalendarDayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CalendarDayViewHolder holder, final int position) {
        // The clone keeps the time zone and first-day settings of currentCalendar while reading
        // fields of the cell date.
        Calendar cal = (Calendar) currentCalendar.clone();
        Date itemDate = dates.get(position);
        int shownMonth = currentCalendar.get(Calendar.MONTH);
        cal.setTime(itemDate);
        int month = cal.get(Calendar.MONTH);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        holder.dayText.setText(String.format("%d", cal.get(Calendar.DAY_OF_MONTH)));
        // Alpha, text colour and background are reset because holders are recycled across months.
        holder.dayText.setAlpha(1);
        holder.dayText.setTextColor(holder.defaultTextColor);
        holder.dayLayout.setBackground(null);

        // Days from neighbouring months are only faded, and weekend and event colouring are
        // skipped for them.
        if (shownMonth != month) {
            holder.dayText.setAlpha(0.5f);
        } else {
            if (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY) {
                holder.dayText.setTextColor(ContextCompat.getColor(inflater.getContext(), R.color.colorAccent));
            }
            // Events match on month and day of month only, so an event on the 5th of March in any
            // year marks the 5th of March cell. Later matches repeat the same styling.
            for (Date date : eventDates) {
                Calendar calendar = (Calendar) currentCalendar.clone();
                calendar.setTime(date);
                int eventMonth = calendar.get(Calendar.MONTH);
                int eventDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                if (month == eventMonth && dayOfMonth == eventDayOfMonth) {
                    holder.dayText.setTextColor(ContextCompat.getColor(inflater.getContext(), R.color.colorWhite));
                    holder.dayLayout.setBackgroundResource(R.drawable.button_circle_red);
                }
            }
        }
    }
}
