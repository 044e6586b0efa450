/*
 * Shows how many books were listened to in one month. onCreate reads the month and the count from
 * the arguments, and onViewCreated writes the month name and the count into the inflated layout.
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

class MonthlyBooksFragment : Fragment() {

    private var calendar: Calendar = Calendar.getInstance(Locale.getDefault())
    private var booksCount = 0
    private val monthFormat = SimpleDateFormat("LLLL yyyy", Locale.getDefault())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments the calendar keeps the current time and the count stays 0. A missing
        // count key also gives 0, but a missing date key fails the cast to Date.
        arguments?.let {
            calendar.time = it.getSerializable("MONTHLY_LIST_DATE") as Date
            booksCount = it.getInt("BOOKS_COUNTER_KEY", 0)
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

        val rootView: View = inflater.inflate(R.layout.monthly_summary_listened_books, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.monthlyMonth).text = monthFormat.format(calendar.time)
        // The count is shown as plain digits, so 12 becomes "12".
        view.findViewById<TextView>(R.id.monthlyBooksNumber).text = booksCount.toString()
    }
}
