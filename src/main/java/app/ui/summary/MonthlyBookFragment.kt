/*
 * Shows one audiobook in a monthly summary: the month label, its title, the dates listening
 * started and stopped, and its cover. onCreate reads the month and the book from the fragment
 * arguments. onCreateView reads the folder-grouping preference and inflates the layout.
 * onViewCreated then fills the views, so it relies on that lifecycle order. The arguments must
 * carry the book, since audiobook is lateinit and is read in onViewCreated.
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

class MonthlyBookFragment : Fragment() {

    private var calendar: Calendar = Calendar.getInstance(Locale.getDefault())
    private var groupByFolder: Boolean = false
    /**
     * Set only from the "AUDIOBOOK_KEY" argument; reading it when that assignment never ran
     * throws.
     */
    lateinit var audiobook: Audiobook
    private var timeFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
    private val monthFormat = SimpleDateFormat("LLLL yyyy", Locale.getDefault())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            calendar.time = it.getSerializable("MONTHLY_LIST_DATE") as Date
            audiobook = it.getSerializable("AUDIOBOOK_KEY") as Audiobook
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.monthlyMonth).text = monthFormat.format(calendar.time)
        // groupByFolder was read in onCreateView, which runs before this, and decides how the
        // title is built.
        view.findViewById<TextView>(R.id.bookName).text = audiobook.getDisplayTitle(groupByFolder)

        val listenedFromTime = Calendar.getInstance()
        listenedFromTime.timeInMillis = audiobook.startReading
        view.findViewById<TextView>(R.id.listenedFromTime).text = timeFormat.format(listenedFromTime.time)
        // A start time of 0 or less would format as the epoch date, so the text is replaced with
        // "-"; the stop time below gets the same treatment.
        if (audiobook.startReading <= 0) {
            view.findViewById<TextView>(R.id.listenedFromTime).text = "-"
        }

        val listenedToTime = Calendar.getInstance()
        listenedToTime.timeInMillis = audiobook.stopReading
        view.findViewById<TextView>(R.id.listenedToTime).text = timeFormat.format(listenedToTime.time)
        if (audiobook.stopReading <= 0) {
            view.findViewById<TextView>(R.id.listenedToTime).text = "-"
        }

        //Set book artwork
        view.findViewById<ImageView>(R.id.bookImage).setImageResource(R.drawable.book_placeholder_full)

        val coverUri = Uri.parse(audiobook.path)
        // The placeholder shows while loading and the same drawable is kept if the path fails to
        // load; override(250, 250) asks Glide for a 250 by 250 pixel image.
        Glide.with(this)
            .load(coverUri)
            .placeholder(R.drawable.book_placeholder_full)
            .error(R.drawable.book_placeholder_full)
            .override(250, 250)
            .into(view.findViewById<ImageView>(R.id.bookImage))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val preferences = PreferenceManager.getDefaultSharedPreferences(requireActivity())
        preferences.getBoolean(getString(R.string.dark_mode_key), false)
        // Defaults to false when the setting was never saved.
        groupByFolder = preferences.getBoolean("show_audiobooks_by_folder", false)

        val rootView: View = inflater.inflate(R.layout.monthly_summary_listened_books_fastest, container, false)
        return rootView
    }
}
