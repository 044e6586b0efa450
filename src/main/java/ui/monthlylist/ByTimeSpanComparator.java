package ui.monthlylist;

import app.audiobook.model.Audiobook;

import java.util.Comparator;

/**
 * Orders books by stopReading minus startReading; for example, 5000 and 2000 give 3000.
 */
public final class ByTimeSpanComparator<T> implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return kotlin.comparisons.ComparisonsKt.compareValues(((Audiobook) first).stopReading - ((Audiobook) first).startReading, ((Audiobook) second).stopReading - ((Audiobook) second).startReading);
    }
}
