/*
 * Builds the month's listened-books card, with a title chosen by list mode and either a single
 * book or a grid of up to six. onCreate unpacks the month date, the book list and the mode from
 * the arguments, onCreateView reads the folder-title preference and inflates the layout, and
 * onViewCreated picks the layout by list size. A one-book list is bound into the root view; longer
 * lists are split into an upper and a lower row of inflated item views. bindBook fills any view
 * holding the name, cover and star ids, so both cases share it.
 */
package app.ui.summary

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import app.audiobook.model.Audiobook
import com.bumptech.glide.Glide
import cz.teldario.ltaudiobookplayer.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class MonthlyBooksListFragment : Fragment() {
    private lateinit var audiobookList: MutableList<Audiobook>
    /**
     * Picks the heading: 1 for best, 2 for worst, and any other value, including the default 0
     * when the key is absent, for the plain listened-books title.
     */
    private var listMode: Int = 0
    private var showByFolder: Boolean = false
    private var monthCalendar: Calendar = Calendar.getInstance(Locale.getDefault())
    private val monthFormat = SimpleDateFormat("LLLL yyyy", Locale.getDefault())
    private val viewCache = mutableMapOf<Int, View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            monthCalendar.time = it.getSerializable("MONTHLY_LIST_DATE") as Date
            // audiobookList is lateinit and set only here, so the arguments must carry the list
            // before onViewCreated reads its size.
            audiobookList = it.getSerializable("AUDIOBOOK_LIST_KEY") as MutableList<Audiobook>
            listMode = it.getInt("MONTHLY_LIST_KEY", 0)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        sharedPreferences.getBoolean(getString(R.string.dark_mode_key), false)
        showByFolder = sharedPreferences.getBoolean("show_audiobooks_by_folder", false)
        return inflater.inflate(R.layout.monthly_summary_listened_books_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.monthlyMonth).text =
            monthFormat.format(monthCalendar.time)
        view.findViewById<TextView>(R.id.monthlyTitle).text = when (listMode) {
            1 -> getString(R.string.monthly_summary_listened_books_best)
            2 -> getString(R.string.monthly_summary_listened_books_worst)
            else -> getString(R.string.monthly_summary_listened_books)
        }
        // single() below is reached only when the size is exactly one, so it always finds its one
        // element.
        if (audiobookList.size == 1) {
            view.findViewById<LinearLayout>(R.id.singleBookImageLayout).visibility =
                View.VISIBLE
            view.findViewById<LinearLayout>(R.id.singleBookNameStarsLayout).visibility =
                View.VISIBLE
            view.findViewById<LinearLayout>(R.id.books6).visibility = View.GONE
            // The root view itself holds the single-book name, cover and star views, so bindBook
            // searches it directly.
            with(audiobookList.single()) {
                bindBook(view, this)
            }
        } else {
            // Split the books between the upper and the lower row
            val bookQuantityUpper: Int
            val bookQuantityLower: Int
            // For 5 books the upper row takes indexes 0 to 2 and the lower row 3 and 4; any size
            // not listed, six filling the grid, gets three per row.
            when (audiobookList.size) {
                5 -> {
                    bookQuantityUpper = 3
                    bookQuantityLower = 2
                }
                4 -> {
                    bookQuantityUpper = 2
                    bookQuantityLower = 2
                }
                3 -> {
                    bookQuantityUpper = 2
                    bookQuantityLower = 1
                }
                2 -> {
                    bookQuantityUpper = 2
                    bookQuantityLower = 0
                }
                else -> {
                    bookQuantityUpper = 3
                    bookQuantityLower = 3
                }
            }
            repeat((0 until bookQuantityUpper).count()) {
                // Inflated against booksUpper with attachToRoot false, so the item gets that
                // parent's layout params but is attached only by the addView below.
                with(
                    layoutInflater.inflate(
                        R.layout.monthly_summary_listened_books_list_6x_item,
                        view.findViewById(R.id.booksUpper),
                        false
                    )
                ) {
                    // Width 0 plus a weight makes the row split its width evenly: 3 items get 33f
                    // each (100 / 3 in integer division), 2 items get 50f each.
                    findViewById<LinearLayout>(R.id.bookLayout).layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        (100 / bookQuantityUpper).toFloat()
                    )
                    bindBook(this, audiobookList[it])
                    view.findViewById<LinearLayout>(R.id.booksUpper).addView(this)
                }
            }
            // With a lower count of 0, as for two books, the body never runs, so the division by
            // bookQuantityLower is never reached.
            repeat((0 until bookQuantityLower).count()) {
                with(
                    layoutInflater.inflate(
                        R.layout.monthly_summary_listened_books_list_6x_item,
                        view.findViewById(R.id.booksLower),
                        false
                    )
                ) {
                    findViewById<LinearLayout>(R.id.bookLayout).layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        (100 / bookQuantityLower).toFloat()
                    )
                    // The lower row continues after the upper one: with 3 books and an upper count
                    // of 2, the lower row's only item is audiobookList[2].
                    bindBook(this, audiobookList[bookQuantityUpper + it])
                    view.findViewById<LinearLayout>(R.id.booksLower).addView(this)
                }
            }
            // Only after both rows are filled is the grid shown and the single-book views hidden.
            view.findViewById<LinearLayout>(R.id.singleBookImageLayout).visibility =
                View.GONE
            view.findViewById<LinearLayout>(R.id.singleBookNameStarsLayout).visibility =
                View.GONE
            view.findViewById<LinearLayout>(R.id.books6).visibility = View.VISIBLE
        }
    }

    /**
     * Ids are looked up under the given view, so the same ids can repeat in every grid item and in
     * the single-book root without clashing.
     */
    private fun bindBook(
        view: View,
        book: Audiobook
    ) {
        view.findViewById<TextView>(R.id.bookName).text =
            book.getDisplayTitle(showByFolder)
        // Reset to the placeholder first so the view shows it until Glide replaces it, and Glide
        // shows it again on failure.
        view.findViewById<ImageView>(R.id.bookImage)
            .setImageResource(R.drawable.book_placeholder_full)
        // Bound to this fragment's lifecycle and decoded at 250 by 250 pixels; the book's path is
        // parsed as a URI.
        Glide
            .with(this)
            .asDrawable()
            .load(Uri.parse(book.path))
            .placeholder(R.drawable.book_placeholder_full)
            .error(R.drawable.book_placeholder_full)
            .override(250, 250)
            .into(view.findViewById<ImageView>(R.id.bookImage))
        // All stars are reset to white first. Then bookReviewStars turns that many stars red from the
        // left, and a value outside 1..5 leaves all five white.
        view.findViewById<ImageView>(R.id.reviewStarOne).setImageResource(R.drawable.star_white)
        view.findViewById<ImageView>(R.id.reviewStarTwo).setImageResource(R.drawable.star_white)
        view.findViewById<ImageView>(R.id.reviewStarThree).setImageResource(R.drawable.star_white)
        view.findViewById<ImageView>(R.id.reviewStarFour).setImageResource(R.drawable.star_white)
        view.findViewById<ImageView>(R.id.reviewStarFive).setImageResource(R.drawable.star_white)
        when (book.bookReviewStars) {
            5 -> {
                view.findViewById<ImageView>(R.id.reviewStarOne).setImageResource(R.drawable.star_red)
                view.findViewById<ImageView>(R.id.reviewStarTwo).setImageResource(R.drawable.star_red)
                view.findViewById<ImageView>(R.id.reviewStarThree).setImageResource(R.drawable.star_red)
                view.findViewById<ImageView>(R.id.reviewStarFour).setImageResource(R.drawable.star_red)
                view.findViewById<ImageView>(R.id.reviewStarFive).setImageResource(R.drawable.star_red)
            }
            4 -> {
                view.findViewById<ImageView>(R.id.reviewStarOne).setImageResource(R.drawable.star_red)
                view.findViewById<ImageView>(R.id.reviewStarTwo).setImageResource(R.drawable.star_red)
                view.findViewById<ImageView>(R.id.reviewStarThree).setImageResource(R.drawable.star_red)
                view.findViewById<ImageView>(R.id.reviewStarFour).setImageResource(R.drawable.star_red)
            }
            3 -> {
                view.findViewById<ImageView>(R.id.reviewStarOne).setImageResource(R.drawable.star_red)
                view.findViewById<ImageView>(R.id.reviewStarTwo).setImageResource(R.drawable.star_red)
                view.findViewById<ImageView>(R.id.reviewStarThree).setImageResource(R.drawable.star_red)
            }
            2 -> {
                view.findViewById<ImageView>(R.id.reviewStarOne).setImageResource(R.drawable.star_red)
                view.findViewById<ImageView>(R.id.reviewStarTwo).setImageResource(R.drawable.star_red)
            }
            1 -> {
                view.findViewById<ImageView>(R.id.reviewStarOne).setImageResource(R.drawable.star_red)
            }
        }
    }
}
