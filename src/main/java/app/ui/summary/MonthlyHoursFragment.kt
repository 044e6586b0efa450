/*
 * Shows the listening time for one month. onCreate reads the month and a ready-made time string
 * from the arguments, and onViewCreated shows that string unchanged next to the month name.
 */
package app.ui.summary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import cz.teldario.ltaudiobookplayer.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class MonthlyHoursFragment : Fragment() {

    private var calendar: Calendar = Calendar.getInstance(Locale.getDefault())
    private var bookTime: String = ""
    private val monthFormat = SimpleDateFormat("LLLL yyyy", Locale.getDefault())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            calendar.time = it.getSerializable("MONTHLY_LIST_DATE") as Date
            // The cast to String fails if the key is absent, so senders must supply it. With no
            // arguments at all, bookTime stays empty and the calendar keeps the current time.
            bookTime = it.getString("BOOKS_TIME_KEY") as String
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val preferences = PreferenceManager.getDefaultSharedPreferences(requireActivity())
        preferences.getBoolean(getString(R.string.dark_mode_key), false)

        val rootView: View = inflater.inflate(R.layout.monthly_summary_listened_hours, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.monthlyMonth).text = monthFormat.format(calendar.time)
        // No formatting happens here; the text is whatever the sender put under "BOOKS_TIME_KEY".
        view.findViewById<TextView>(R.id.monthlyHoursNumber).text = bookTime
    }
}
