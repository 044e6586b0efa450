/*
 * Replaces the calendar fragment's event list with each emitted list of audiobooks and then
 * redraws the calendar.
 */
package app.calendar.callbacks;

import androidx.lifecycle.Observer;

import app.audiobook.model.Audiobook;

import cz.teldario.ltaudiobookplayer.ui.calendar.CalendarFragment;

import java.util.List;

public final class CalendarObserver implements Observer {
    public final CalendarFragment fragment;

    @Override
    public final void onChanged(Object value) {
        List<Audiobook> list = (List<Audiobook>) value;
        // Clearing before adding makes each emission a full replacement rather than an append, so
        // events from an earlier list do not remain.
        fragment.events.clear();
        fragment.events.addAll(list);
        fragment.updateCalendar();
    }

    public CalendarObserver(CalendarFragment calendarFragment) {
        fragment = calendarFragment;
    }
}
