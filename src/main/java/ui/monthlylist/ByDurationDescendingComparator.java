/*
 * Orders Audiobook elements longest first, because the swapped arguments reverse compareValues.
 * For example, a duration of 300 sorts before one of 120.
 */
package ui.monthlylist;

import app.audiobook.model.Audiobook;

import java.util.Comparator;

/**
 * Passes the second book's duration first, the reverse of ByDurationAscendingComparator.
 */
public final class ByDurationDescendingComparator<T> implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return kotlin.comparisons.ComparisonsKt.compareValues(((Audiobook) second).duration, ((Audiobook) first).duration);
    }
}
