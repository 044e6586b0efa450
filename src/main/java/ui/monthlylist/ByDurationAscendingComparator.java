/*
 * Orders Audiobook elements shortest first by handing both durations to Kotlin's compareValues.
 * Any other element type fails the cast with ClassCastException.
 */
package ui.monthlylist;

import app.audiobook.model.Audiobook;

import java.util.Comparator;

/**
 * Compares books by duration, passing the first book's duration first.
 */
public final class ByDurationAscendingComparator<T> implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return kotlin.comparisons.ComparisonsKt.compareValues(((Audiobook) first).duration, ((Audiobook) second).duration);
    }
}
