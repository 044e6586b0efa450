/*
 * Rebuilds the monthly reading list whenever the observed book list changes. Each book is filed
 * under a Date key for the first millisecond of the month its stopReading falls in. Keys are built
 * on clones of the fragment's calendar, so that calendar's time zone applies and the calendar
 * itself is never moved. The grouped map is re-sorted newest month first and shared by the
 * fragment and its MonthAdapter.
 */
package ui.monthlylist;

import androidx.lifecycle.Observer;

import cz.teldario.ltaudiobookplayer.ui.monthlylist.MonthlyListFragment;

import app.audiobook.list.MonthAdapter;
import app.audiobook.model.Audiobook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public final class MonthlyBooksObserver implements Observer {
    public final MonthlyListFragment fragment;

    public MonthlyBooksObserver(MonthlyListFragment monthlyListFragment) {
        this.fragment = monthlyListFragment;
    }

    @Override
    public final void onChanged(Object value) {
        List incomingBooks = (List) value;
        this.fragment.audiobooks.clear();
        this.fragment.audiobooks.addAll(incomingBooks);
        this.fragment.monthlyBooks.clear();
        for (Audiobook audiobook : this.fragment.audiobooks) {
            // Books with stopReading of zero or less are left out of every month.
            if (audiobook.stopReading > 0L) {
                // group the audiobooks by the first moment of their month
                Calendar calendar = (Calendar) this.fragment.calendar.clone();
                calendar.setTimeInMillis(audiobook.stopReading);
                calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
                calendar.set(Calendar.MINUTE, calendar.getActualMinimum(Calendar.MINUTE));
                calendar.set(Calendar.SECOND, calendar.getActualMinimum(Calendar.SECOND));
                calendar.set(Calendar.MILLISECOND, calendar.getActualMinimum(Calendar.MILLISECOND));
                // Day is set last. For example, a stopReading in mid-March becomes March 1 at
                // 00:00:00.000, so every book of that month gets an equal key.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                // Date equality compares millisecond values, so separately built keys for the same
                // month match.
                if (this.fragment.monthlyBooks.containsKey(calendar.getTime())) {
                    List<Audiobook> books = this.fragment.monthlyBooks.get(calendar.getTime());
                    if (books != null) {
                        books.add(audiobook);
                    }
                } else {
                    // The fixed-size Arrays.asList is wrapped in an ArrayList so later books of
                    // that month can be appended.
                    this.fragment.monthlyBooks.put(calendar.getTime(), new ArrayList<>(Arrays.asList(audiobook)));
                }
            }
        }
        // newest month first
        TreeMap<Date, List<Audiobook>> sortedBooks = new TreeMap<Date, List<Audiobook>>(new DateDescendingComparator<Date>());
        // No entries merge, since DateDescendingComparator returns 0 only for equal times, and the
        // keys are already distinct.
        sortedBooks.putAll(this.fragment.monthlyBooks);
        this.fragment.monthlyBooks = sortedBooks;
        MonthAdapter adapter = this.fragment.monthlyListAdapter;
        adapter.monthlyBooks = sortedBooks;
        adapter.notifyDataSetChanged();
        this.fragment.updateEmptyView();
        this.fragment.updateEmptyView();
    }
}
