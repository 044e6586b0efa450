/*
 * Orders Date keys newest first by comparing the second argument's millisecond time with the
 * first's; for example, 2000 sorts before 1000.
 */
package ui.monthlylist;

import java.util.Comparator;
import java.util.Date;

public final class DateDescendingComparator<T> implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return kotlin.comparisons.ComparisonsKt.compareValues(((Date) second).getTime(), ((Date) first).getTime());
    }
}
