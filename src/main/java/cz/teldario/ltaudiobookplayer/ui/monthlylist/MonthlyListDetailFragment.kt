/*
 * Builds a swipeable summary of one month's audiobooks from a date and a book list passed in the
 * fragment arguments. onCreate reads those arguments, and onViewCreated sorts the shared list in
 * place to pick the top, longest and shortest book. It then builds pages in a fixed order: count,
 * total hours, pages of all books, top book, the highest-stars group, the lowest-stars group,
 * longest and shortest. The pages go to a FragmentTabAdapter on a ViewPager2 linked to a
 * TabLayout. getCurrentPageView depends on onViewCreated having run, because the pager and adapter
 * are only set there.
 */
package cz.teldario.ltaudiobookplayer.ui.monthlylist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import cz.teldario.ltaudiobookplayer.MainActivity
import cz.teldario.ltaudiobookplayer.R
import app.audiobook.list.FragmentTabAdapter
import app.audiobook.model.Audiobook
import app.ui.summary.LongestBookFragment
import app.ui.summary.MonthlyBookFragment
import app.ui.summary.MonthlyBooksFragment
import app.ui.summary.MonthlyBooksListFragment
import app.ui.summary.MonthlyHoursFragment
import app.ui.summary.ShortestBookFragment
import ui.monthlylist.ByDurationAscendingComparator
import ui.monthlylist.ByTimeSpanComparator
import ui.monthlylist.ByDurationDescendingComparator
import ui.monthlylist.NoOpTabConfigurationStrategy
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Every page it builds gets the month's date under MONTHLY_LIST_DATE, so all pages describe the
 * same month.
 */
class MonthlyListDetailFragment : Fragment() {

    /**
     * Holds the month's date from the arguments; each page bundle copies calendar.time.
     */
    private val calendar = Calendar.getInstance(Locale.getDefault())
    /**
     * Replaced by the argument list in onCreate, then reordered by the sorts in onViewCreated.
     */
    private var audiobooks: MutableList<Audiobook> = ArrayList()
    /**
     * "LLLL yyyy" gives the stand-alone month name and a four-digit year in the default locale,
     * used for the action bar subtitle.
     */
    private val monthFormat = SimpleDateFormat("LLLL yyyy", Locale.getDefault())
    /**
     * These three lateinit fields are assigned only in onViewCreated; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var pageAdapter: FragmentTabAdapter
    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager2

    companion object {
        /**
         * listMode value for the all-books pages; the highest and lowest star groups use 1 and 2.
         */
        private const val DEFAULT_INDEX = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, calendar keeps the current time and the list stays empty, so only the
        // count and hours pages are built.
        arguments?.apply {
            // The date key must be present: a null cast to the non-null Date type throws.
            calendar.time = getSerializable("MONTHLY_LIST_DATE") as Date
            audiobooks = getSerializable("MONTHLY_LIST_AUDIOBOOKS") as MutableList<Audiobook>
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val isDarkModeEnabled = sharedPrefs.getBoolean(getString(R.string.dark_mode_key), false)

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_monthly_list_detail, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Runs on each return to this screen, so the bottom sheet is hidden and the share item shown
     * again whenever the host is MainActivity.
     */
    override fun onResume() {
        super.onResume()
        with(activity) {
            if (this is MainActivity) {
                hideBottomSheet()
                menu?.findItem(R.id.share)?.isVisible = true
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The adapter shows pages in the order they are added here.
        val pages: MutableList<Fragment> = ArrayList()
        var firstChunks: List<List<Audiobook>> = emptyList()
        var secondChunks: List<List<Audiobook>> = emptyList()

        // Compute top audiobooks
        if (audiobooks.size > 1) {
            // Each sort reorders the shared list in place, so each first element must be read
            // before the next sort. The list stays in ByDurationAscendingComparator order for the
            // paging and filtering below. Lists of one or no books are left unsorted.
            audiobooks.sortWith(ByTimeSpanComparator<Audiobook>())
        }
        // firstOrNull gives null on an empty list, so the top, longest and shortest pages are
        // skipped.
        val topAudiobook = audiobooks.firstOrNull()
        if (audiobooks.size > 1) {
            audiobooks.sortWith(ByDurationDescendingComparator<Audiobook>())
        }
        val longestAudiobook = audiobooks.firstOrNull()
        if (audiobooks.size > 1) {
            audiobooks.sortWith(ByDurationAscendingComparator<Audiobook>())
        }
        val shortestAudiobook = audiobooks.firstOrNull()

        // Create page chunks
        if (audiobooks.maxOfOrNull { audiobook -> audiobook.bookReviewStars } !=
            audiobooks.minOfOrNull { audiobook -> audiobook.bookReviewStars }) {
            // Group pages are built only when bookReviewStars values differ. If every book shares one
            // value, or there is none, neither the max nor the min group gets pages.
            firstChunks = chunkAudiobooks(
                audiobooks.filter { audiobook ->
                    audiobook.bookReviewStars == audiobooks.maxOf { audiobook -> audiobook.bookReviewStars }
                }
            )
        }
        // For stars 5, 5, 3 and 4, the highest group holds the two 5-star books and the lowest
        // group holds the 3-star book; the 4-star book appears in neither.
        if (audiobooks.maxOfOrNull { audiobook -> audiobook.bookReviewStars } !=
            audiobooks.minOfOrNull { audiobook -> audiobook.bookReviewStars }) {

            secondChunks = chunkAudiobooks(
                audiobooks.filter { audiobook ->
                    audiobook.bookReviewStars == audiobooks.minOf { audiobook -> audiobook.bookReviewStars }
                }
            )
        }

        // The count is the size of the whole month's list.
        MonthlyBooksFragment().apply {
            arguments = Bundle().apply {
                putSerializable("MONTHLY_LIST_DATE", calendar.time)
                putInt("BOOKS_COUNTER_KEY", audiobooks.size)
            }
            pages.add(this)
        }

        MonthlyHoursFragment().apply {
            arguments = Bundle().apply {
                putSerializable("MONTHLY_LIST_DATE", calendar.time)

                // Summed as a Long so the millisecond total does not overflow Int.
                var monthlyTimeSpan = 0L
                audiobooks.forEach { audiobook ->
                    monthlyTimeSpan += audiobook.duration
                }
                // Durations are summed as milliseconds. For example, 5,430,000 ms is 1 hour with
                // 1,830,000 left over, which is 30 whole minutes, shown as "01h 30m". Leftover
                // seconds are dropped.
                val hours = monthlyTimeSpan / (1000 * 60 * 60)
                val minutes = monthlyTimeSpan % (1000 * 60 * 60) / (1000 * 60)
                // Uses the default locale for the digits.
                val duration = String.format("%02dh %02dm", hours, minutes)

                putString("BOOKS_TIME_KEY", duration)
            }
            pages.add(this)
        }

        // Every book of the month, in ascending duration order, split into pages.
        pages.addAll(createPageFragments(
            chunkAudiobooks(audiobooks),
            DEFAULT_INDEX
        ))

        if (topAudiobook != null) {
            MonthlyBookFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("MONTHLY_LIST_DATE", calendar.time)
                    putSerializable("AUDIOBOOK_KEY", topAudiobook)
                }
                pages.add(this)
            }
        }

        // Group pages follow the top book and come before the longest and shortest pages.
        if (firstChunks.isNotEmpty()) {
            pages.addAll(createPageFragments(
                firstChunks,
                1
            ))
        }
        if (secondChunks.isNotEmpty()) {
            pages.addAll(createPageFragments(
                secondChunks,
                2
            ))
        }

        if (longestAudiobook != null) {
            LongestBookFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("MONTHLY_LIST_DATE", calendar.time)
                    putSerializable("AUDIOBOOK_KEY", longestAudiobook)
                }
                pages.add(this)
            }
        }
        if (shortestAudiobook != null) {
            ShortestBookFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("MONTHLY_LIST_DATE", calendar.time)
                    putSerializable("AUDIOBOOK_KEY", shortestAudiobook)
                }
                pages.add(this)
            }
        }

        // The adapter keeps this list, and getCurrentPageView indexes into it.
        pageAdapter = FragmentTabAdapter(this, pages)
        tabLayout = view.findViewById(R.id.tabLayout)
        viewPager = view.findViewById(R.id.viewpager)
        viewPager.adapter = pageAdapter

        // attach() creates one tab per adapter page and keeps the selected tab and the current
        // page in step.
        TabLayoutMediator(tabLayout, viewPager, NoOpTabConfigurationStrategy.INSTANCE).attach()
        // Moves the tab indicator to the current page with no offset, updating the selected tab.
        tabLayout.setScrollPosition(viewPager.currentItem, 0f, true, true)

        with(activity) {
            if (this is MainActivity) {
                // For example, a date in March 2024 gives the subtitle "March 2024" in an English
                // locale.
                supportActionBar?.subtitle = monthFormat.format(calendar.time)
            }
        }
    }

    /**
     * The view of the page on screen, for MainActivity's share item.
     */
    fun getCurrentPageView(): View? = pageAdapter.pages[viewPager.currentItem].view

    /**
     * For 8 books the chunk size is 4, giving starts 0 and 4 and pages [0..3] and [4..7]. For 13
     * books the size is 6, giving starts 0, 6 and 12 and pages of 6, 6 and 1 books. An empty list
     * gives the empty range 0..-1, so no chunks and no pages.
     */
    private fun chunkAudiobooks(books: List<Audiobook>): List<List<Audiobook>> {
        // Smaller pages for 7-8 books, otherwise up to six books per page
        val chunkSize = if (books.size in 7..8) 4 else 6
        val chunks: MutableList<List<Audiobook>> = ArrayList()

        val chunkIndexes = 0..(books.size - 1) step chunkSize

        chunkIndexes.forEach { start ->
            val lastIndex = if (start + chunkSize > books.size) {
                books.size
            } else {
                start + chunkSize
            }
            chunks.add((start..lastIndex - 1).map { index -> books[index] }.toList())
        }
        return chunks
    }

    /**
     * Each chunk becomes one list page. listMode is passed through unchanged as MONTHLY_LIST_KEY.
     */
    private fun createPageFragments(
        lists: List<List<Audiobook>>,
        listMode: Int
    ): List<Fragment> {
        // Pages keep the order of the chunks.
        val result = ArrayList<Fragment>()
        lists.forEach { books ->
            MonthlyBooksListFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("MONTHLY_LIST_DATE", calendar.time)
                    // The chunk must be serializable to go into the bundle; the cast throws
                    // ClassCastException if it is not.
                    putSerializable("AUDIOBOOK_LIST_KEY", books as Serializable)
                    putInt("MONTHLY_LIST_KEY", listMode)
                }
                result.add(this)
            }
        }
        return result
    }
}
