package ui.monthlylist;

import app.audiobook.model.Audiobook;

import java.util.Comparator;

/**
 * Compares books by position, passing the first book's position first.
 */
public final class ByPositionAscendingComparator<T> implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return kotlin.comparisons.ComparisonsKt.compareValues(((Audiobook) first).duration, ((Audiobook) second).duration);
    }
}
