/*
 * Opens the statistics screens through MainActivity's drawer and checks what they show for a fixed
 * set of books. setUp builds a fresh database and activity for each test; insert writes books
 * synchronously, open navigates through the drawer and returns the navigation host's primary
 * fragment, and idleUntil waits until a fragment has loaded its data. RecyclerViews and ViewPager2
 * only create view holders once laid out, so layout measures the whole window before any holder is
 * looked up. Every date comes from day, relative to the current month, so expectations hold
 * whenever the tests run.
 */
package cz.teldario.ltaudiobookplayer

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import app.audiobook.list.CalendarAdapter
import app.audiobook.list.EventAdapter
import app.audiobook.list.MonthAdapter
import app.audiobook.model.Audiobook
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import androidx.viewpager2.widget.ViewPager2
import cz.teldario.ltaudiobookplayer.database.AudiobookRoomDatabase
import cz.teldario.ltaudiobookplayer.ui.calendar.CalendarFragment
import cz.teldario.ltaudiobookplayer.ui.monthlylist.MonthlyListDetailFragment
import cz.teldario.ltaudiobookplayer.ui.monthlylist.MonthlyListFragment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Calendar, monthly list and monthly summary, opened from MainActivity's drawer, over books stored in the
 * database with start and finish dates in this month and the previous one.
 */
@RunWith(RobolectricTestRunner::class)
class StatisticsTest {
    /**
     * A getter, so each access returns the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var db: AudiobookRoomDatabase
    private lateinit var activity: MainActivity
    private val hour = 3_600_000L
    /**
     * LLLL is the stand-alone month name, the form the month rows and the summary subtitle are
     * compared against.
     */
    private val monthFormat = SimpleDateFormat("LLLL yyyy", Locale.getDefault())

    /**
     * Gives noon of the given day, monthsBack months before now; for example day(1, 5) is the 5th
     * of last month at 12:00, with minutes and seconds taken from the current time.
     */
    private fun day(monthsBack: Int, day: Int): Long = Calendar.getInstance().apply {
        add(Calendar.MONTH, -monthsBack)
        set(Calendar.DAY_OF_MONTH, day)
        set(Calendar.HOUR_OF_DAY, 12)
    }.timeInMillis

    /**
     * Only id, name, start, finish, duration and stars vary; finish 0L leaves a book unfinished,
     * as Kim shows below.
     */
    private fun book(id: Long, name: String, start: Long, finish: Long, duration: Long, stars: Int) = Audiobook(id, name,
        "", "", "", "/books", 1, start, finish, false, false, 0L, 0, duration, "[]", ByteArray(0), true, "", "", stars,
        false, "", "", "", false, "", 1f, "", "")

    /**
     * Idles the main looper every 10 ms until the condition holds, and fails after ten seconds
     * instead of hanging.
     */
    private fun idleUntil(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("condition not met in time", cond())
    }

    /**
     * Lays out the decor view at a fixed 1080 by 1920; findViewHolderForAdapterPosition returns
     * null for positions that are not laid out.
     */
    private fun layout() {
        val decor = activity.window.decorView
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 1080, 1920)
    }

    private fun open(item: Int): Fragment {
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        shadowOf(Looper.getMainLooper()).idle()
        return current()
    }

    private fun current(): Fragment {
        // The shown screen is the primary navigation fragment in the NavHostFragment's child
        // manager, not a fragment of the activity's own manager.
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment!!
    }

    /**
     * runBlocking waits for every suspend insert to finish before the test opens a screen.
     */
    private fun insert(vararg books: Audiobook) = runBlocking { books.forEach { db.audiobookDao().insertBook(it) } }

    /**
     * Reads the name of every event row after layout, trimmed and sorted so row order does not
     * matter.
     */
    private fun eventsShown(fragment: CalendarFragment): List<String> {
        layout()
        return (0 until fragment.eventListAdapter.itemCount).map {
            (fragment.eventView.findViewHolderForAdapterPosition(it) as EventAdapter.EventViewHolder).nameText.text.toString().trim()
        }.sorted()
    }

    @Before
    fun setUp() {
        // A database left open by an earlier test belongs to that test's application.
        AudiobookRoomDatabase.instance?.close()
        AudiobookRoomDatabase.instance = null
        db = AudiobookRoomDatabase.getInstance(app)
        // The activity is built after the database so its screens read this test's database.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        db.close()
        AudiobookRoomDatabase.instance = null
    }

    /**
     * Dune runs from last month's 5th to this month's 10th, Emma lies within this month, Ivanhoe
     * within last month, and Kim started this month unfinished. This month therefore has four
     * events (Dune finished, Emma started and finished, Kim started) and two finished books; last
     * month has Dune started and Ivanhoe started and finished.
     */
    private fun insertTwoMonths() = insert(
        book(1, "Dune", day(1, 5), day(0, 10), 10 * hour, 5),
        book(2, "Emma", day(0, 2), day(0, 12), 2 * hour + 30 * 60_000L, 3),
        book(3, "Ivanhoe", day(1, 3), day(1, 20), 5 * hour, 4),
        book(4, "Kim", day(0, 3), 0L, 7 * hour, 0))

    @Test
    fun calendarShowsTheMonthGridAndItsEventsAndMovesByMonth() {
        insertTwoMonths()
        val fragment = open(R.id.nav_calendar) as CalendarFragment
        idleUntil { fragment.events.size == 4 }
        assertEquals(SimpleDateFormat("MMM", Locale.getDefault()).format(Calendar.getInstance().time),
            fragment.dateDisplayDate.text.toString())
        // 42 cells are six weeks of seven days, enough for any month whatever weekday it begins
        // on.
        assertEquals(42, fragment.calendarGridAdapter.itemCount)
        assertEquals(listOf(app.getString(R.string.event_finished_read, "Dune"), app.getString(R.string.event_finished_read, "Emma"),
            app.getString(R.string.event_started_read, "Emma"), app.getString(R.string.event_started_read, "Kim")).sorted(),
            eventsShown(fragment))
        // The four events fall on four different days this month (the 2nd, 3rd, 10th and 12th), so
        // four dates are marked.
        assertEquals(4, fragment.calendarGridAdapter.eventDates.size)
        val grid = fragment.calendarView
        val first = Calendar.getInstance().apply { time = fragment.calendarGridAdapter.dates[0] }
        // The first cell is on the locale's first day of the week.
        assertEquals(first.firstDayOfWeek, first.get(Calendar.DAY_OF_WEEK))

        fragment.previousDateDisplay().performClick()
        layout()
        assertEquals(listOf(app.getString(R.string.event_finished_read, "Ivanhoe"), app.getString(R.string.event_started_read, "Dune"),
            app.getString(R.string.event_started_read, "Ivanhoe")).sorted(), eventsShown(fragment))
        // Days of other months are dimmed, weekends accented, event days marked, other days in the default colour.
        val shown = Calendar.getInstance().apply { time = fragment.currentDate.time }
        // Last month's event days: Ivanhoe started on the 3rd, Dune started on the 5th, Ivanhoe
        // finished on the 20th.
        val eventDays = listOf(3, 5, 20)
        val accent = ContextCompat.getColor(activity, R.color.colorAccent)
        // These remember one event cell and one plain in-month cell for the recycling check below;
        // -1 means none has been seen yet.
        var plain = -1
        var marked = -1
        for (i in 0 until 42) {
            val holder = grid.findViewHolderForAdapterPosition(i) as CalendarAdapter.CalendarDayViewHolder
            val date = Calendar.getInstance().apply { time = fragment.calendarGridAdapter.dates[i] }
            val inMonth = date.get(Calendar.MONTH) == shown.get(Calendar.MONTH)
            val weekend = date.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
            val event = inMonth && date.get(Calendar.DAY_OF_MONTH) in eventDays
            assertEquals(if (inMonth) 1f else 0.5f, holder.dayText.alpha)
            assertEquals(event, holder.dayLayout.background != null)
            if (event) marked = i
            else if (inMonth && weekend) assertEquals(accent, holder.dayText.currentTextColor)
            else if (inMonth) plain = i
            // Every cell that is neither an event nor an in-month weekend, dimmed days of other
            // months included, keeps the holder's default text colour.
            if (!event && !(inMonth && weekend)) assertEquals(holder.defaultTextColor.defaultColor, holder.dayText.currentTextColor)
        }
        // A recycled cell that showed an event day is drawn readable again when it shows a plain day.
        val recycled = grid.findViewHolderForAdapterPosition(marked) as CalendarAdapter.CalendarDayViewHolder
        // bindViewHolder rebinds the holder directly, as RecyclerView does when it reuses a
        // recycled one.
        fragment.calendarGridAdapter.bindViewHolder(recycled, plain)
        assertEquals(recycled.defaultTextColor.defaultColor, recycled.dayText.currentTextColor)
        assertEquals(null, recycled.dayLayout.background)
    }

    private fun CalendarFragment.previousDateDisplay(): View = requireView().findViewById(R.id.previousDateDisplay)

    /**
     * Months are listed only for finished books, so Kim adds nothing.
     */
    @Test
    fun monthlyListShowsFinishedMonthsNewestFirstAndOpensTheSummary() {
        insertTwoMonths()
        val fragment = open(R.id.nav_monthly_list) as MonthlyListFragment
        // Two rows are expected: this month with Dune and Emma, and last month with Ivanhoe.
        idleUntil { fragment.monthlyListAdapter.itemCount == 2 }
        layout()
        val rows = (0..1).map { fragment.recyclerView.findViewHolderForAdapterPosition(it) as MonthAdapter.MonthViewHolder }
        // The newest month comes first.
        assertEquals(monthFormat.format(day(0, 1)), rows[0].monthName.text.toString())
        assertEquals("2", rows[0].booksCount.text.toString())
        assertEquals(monthFormat.format(day(1, 1)), rows[1].monthName.text.toString())
        assertEquals("1", rows[1].booksCount.text.toString())
        assertEquals(View.GONE, fragment.emptyMonthlyList.visibility)

        // Clicking last month's row must open the detail destination with that month shown as the
        // action bar subtitle.
        rows[1].itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.nav_monthly_list_detail,
            Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination!!.id)
        assertEquals(monthFormat.format(day(1, 1)), activity.supportActionBar!!.subtitle.toString())
    }

    @Test
    fun monthlyListWithoutFinishedBooksShowsTheEmptyView() {
        insert(book(4, "Kim", day(0, 3), 0L, 7 * hour, 0))
        val fragment = open(R.id.nav_monthly_list) as MonthlyListFragment
        // After the single book has loaded, the adapter holds no month because Kim has no finish
        // date.
        idleUntil { fragment.audiobooks.size == 1 }
        assertEquals(0, fragment.monthlyListAdapter.itemCount)
        assertEquals(View.VISIBLE, fragment.emptyMonthlyList.visibility)
    }

    @Test
    fun aMonthlySummaryOfNoBooksShowsItsCountPage() {
        // Goes straight to the detail destination with the argument keys the list passes, giving
        // it an empty book list.
        Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.nav_monthly_list_detail, Bundle().apply {
            putSerializable("MONTHLY_LIST_DATE", Date(day(0, 1)))
            putSerializable("MONTHLY_LIST_AUDIOBOOKS", ArrayList<Audiobook>())
        })
        shadowOf(Looper.getMainLooper()).idle()
        layout()
        val summary = current() as MonthlyListDetailFragment
        assertEquals("0", summary.getCurrentPageView()!!.findViewById<TextView>(R.id.monthlyBooksNumber).text.toString())
    }

    @Test
    fun monthlySummaryPagesShowTheMonthsValuesAndShareThePage() {
        insertTwoMonths()
        val list = open(R.id.nav_monthly_list) as MonthlyListFragment
        idleUntil { list.monthlyListAdapter.itemCount == 2 }
        // The share item stays hidden on the list and appears only on the detail screen.
        assertFalse(activity.menu.findItem(R.id.share).isVisible)
        layout()
        list.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val summary = current() as MonthlyListDetailFragment
        assertEquals(monthFormat.format(day(0, 1)), activity.supportActionBar!!.subtitle.toString())
        assertTrue(activity.menu.findItem(R.id.share).isVisible)

        // count, hours, the list of both books, fastest, best rated, worst rated, longest, shortest
        val tabs = summary.requireView().findViewById<TabLayout>(R.id.tabLayout)
        val pager = summary.requireView().findViewById<ViewPager2>(R.id.viewpager)
        assertEquals(8, tabs.tabCount)
        // Switches pages without animation and lays out again, because the page view is only
        // created for the current item.
        fun page(index: Int, id: Int): String {
            pager.setCurrentItem(index, false)
            shadowOf(Looper.getMainLooper()).idle()
            layout()
            return summary.getCurrentPageView()!!.findViewById<TextView>(id).text.toString()
        }
        assertEquals("2", page(0, R.id.monthlyBooksNumber))
        // 12h 30m is Dune's 10 hours plus Emma's 2 hours 30 minutes.
        assertEquals("12h 30m", page(1, R.id.monthlyHoursNumber))
        assertEquals("Emma", page(3, R.id.bookName))
        // Best rated is Dune with 5 stars against Emma's 3.
        assertEquals("Dune", page(4, R.id.bookName))
        assertEquals(app.getString(R.string.monthly_summary_listened_books_best), page(4, R.id.monthlyTitle))
        // Worst rated is Emma with 3 stars.
        assertEquals("Emma", page(5, R.id.bookName))
        assertEquals("Dune", page(6, R.id.bookName))
        // Longest is Dune, whose 10 hours show as 10:00:00.
        assertEquals("10:00:00", page(6, R.id.bookDuration))
        // Shortest is Emma at 2 hours 30 minutes.
        assertEquals("Emma", page(7, R.id.bookName))

        // Sharing wraps a send intent inside a chooser, and the shared content must be a PNG
        // image.
        activity.onOptionsItemSelected(activity.menu.findItem(R.id.share))
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", send.type)
    }
}
