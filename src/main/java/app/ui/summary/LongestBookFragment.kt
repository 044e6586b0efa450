/*
 * Shows one audiobook for a summary month: the month heading, the book's display title, its
 * duration and its cover loaded by Glide. onCreate takes the month date and the book from the
 * arguments bundle, onCreateView reads the folder-title preference and inflates the layout, and
 * onViewCreated fills the views from that state. The arguments must carry the book, since the
 * lateinit field is set nowhere else and onViewCreated reads it.
 */
package app.ui.summary

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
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

class LongestBookFragment : Fragment() {
    private lateinit var audiobook: Audiobook
    private var showByFolder: Boolean = false
    private var monthCalendar: Calendar = Calendar.getInstance(Locale.getDefault())
    /**
     * Standalone month name followed by the four-digit year, in the default locale.
     */
    private val monthFormat = SimpleDateFormat("LLLL yyyy", Locale.getDefault())
    private val viewCache = mutableMapOf<Int, View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            monthCalendar.time = it.getSerializable("MONTHLY_LIST_DATE") as Date
            audiobook = it.getSerializable("AUDIOBOOK_KEY") as Audiobook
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
        // Read here, before onViewCreated runs, so getDisplayTitle gets the current setting each
        // time the view is rebuilt.
        showByFolder = sharedPreferences.getBoolean("show_audiobooks_by_folder", false)
        return inflater.inflate(R.layout.monthly_summary_listened_books_longest, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.monthlyMonth).text =
            monthFormat.format(monthCalendar.time)
        view.findViewById<TextView>(R.id.bookName).text =
            audiobook.getDisplayTitle(showByFolder)
        // duration is taken as milliseconds and shown as hh:mm:ss. Hours do not wrap at 24, e.g.
        // 5,025,000 ms gives 01:23:45 and 90,000,000 ms gives 25:00:00.
        view.findViewById<TextView>(R.id.bookDuration).text =
            String.format(
                "%02d:%02d:%02d", audiobook.duration / 3600000,
                audiobook.duration / 60000 % 60, audiobook.duration / 1000 % 60
            )
        // The placeholder is set at once so the image view holds it until Glide finishes, and
        // Glide falls back to it again if the path cannot be loaded.
        view.findViewById<ImageView>(R.id.bookImage)
            .setImageResource(R.drawable.book_placeholder_full)
        // The request is bound to this fragment's lifecycle, and the cover is decoded at 250 by
        // 250 pixels rather than at full size.
        Glide
            .with(this)
            .asDrawable()
            .load(Uri.parse(audiobook.path))
            .placeholder(R.drawable.book_placeholder_full)
            .error(R.drawable.book_placeholder_full)
            .override(250, 250)
            .into(view.findViewById<ImageView>(R.id.bookImage))
    }
}
