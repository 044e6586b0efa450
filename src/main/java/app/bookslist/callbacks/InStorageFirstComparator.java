/*
 * Comparator used with sortedWith to put audiobooks flagged existsInStorage first. Both arguments
 * are cast to Audiobook, so any other element fails with a ClassCastException. Example: left in
 * storage and right not gives compareValues(false, true), which is negative, so left sorts first.
 */
package app.bookslist.callbacks;

import java.util.Comparator;

import app.audiobook.model.Audiobook;
import kotlin.comparisons.ComparisonsKt;

public final class InStorageFirstComparator<T> implements Comparator {
    // Orders audiobooks with existsInStorage set before the others
    @Override
    public final int compare(Object left, Object right) {
        Audiobook first = (Audiobook) left;
        Audiobook second = (Audiobook) right;
        boolean secondInStorage = second.existsInStorage;
        boolean firstInStorage = first.existsInStorage;
        // The arguments are swapped so true sorts first, and equal flags give 0, which keeps their
        // earlier order.
        return ComparisonsKt.compareValues(secondInStorage, firstInStorage);
    }
}
