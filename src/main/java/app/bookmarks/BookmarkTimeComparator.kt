/*
 * Orders bookmark maps by ascending "time" value, read as a Long from each map.
 */
package app.bookmarks

class BookmarkTimeComparator : Comparator<Map<String, Any>> {
    override fun compare(o1: Map<String, Any>?, o2: Map<String, Any>?): Int {
        val time1 = o1!!["time"] as Long
        val time2 = o2!!["time"] as Long

        return compareValues(time1, time2)
    }
}
