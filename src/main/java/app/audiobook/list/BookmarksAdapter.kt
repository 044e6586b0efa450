/*
 * Shows bookmarks in a RecyclerView, each one a map holding a Long "time" in milliseconds and a
 * String "bookmark" name. onCreateViewHolder reads the dark-mode setting from the default shared
 * preferences into darkMode, and onBindViewHolder then uses it to colour rows. Delete and edit
 * clicks go to listener objects that get the adapter and the row position. items and listener are
 * set by the code that owns the adapter.
 */
package app.audiobook.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.listener.AdapterItemListener
import cz.teldario.ltaudiobookplayer.R

class BookmarksAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    /**
     * Overwritten from preferences each time a view holder is created.
     */
    var darkMode = false
    /**
     * Every map needs a Long under "time" and a String under "bookmark", otherwise the casts in
     * onBindViewHolder throw.
     */
    var items  = mutableListOf<Map<String, Any>>()
    var listener: AdapterItemListener? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as BookmarkViewHolder
        val current = items[position]
        val time = current["time"] as Long
        // Example: 3723000 ms gives 3723000/3600000 = 1 hour, 62 % 60 = 2 minutes and 3723 % 60 =
        // 3 seconds, so "01:02:03". Hours do not wrap.
        holder.timeView.text = String.format("%02d:%02d:%02d", (time / (1000 * 60 * 60)), (time / (1000 * 60)) % 60, ((time  / 1000) % 60))
        holder.nameView.text = current["bookmark"] as String

        // The position is fixed when the row is bound and is passed to the listeners together with
        // this adapter.
        holder.deleteButton.setOnClickListener(BookmarkDeleteClickListener(this, position))
        holder.editButton.setOnClickListener(BookmarkEditClickListener(this, position))

        // The base colour is set on every bind so that a recycled view does not keep a striped
        // colour.
        holder.layout.setBackgroundColor(ContextCompat.getColor(inflater.context, if (darkMode) R.color.colorBackgroundDialogDark else R.color.colorBackground))
        // Even positions (0, 2, 4…) get the alternate colour, which stripes the list.
        if (position % 2 == 0) {
            holder.layout.setBackgroundColor(ContextCompat.getColor(inflater.context, if (darkMode) R.color.colorBlack else R.color.colorGreySelection))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(inflater.context)
        darkMode = sharedPref.getBoolean(inflater.context.getString(R.string.dark_mode_key), false)

        val rootView = inflater.inflate(R.layout.bookmarks_list_item, parent, false)
        return BookmarkViewHolder(rootView)
    }

    override fun getItemCount() = items.size

    /**
     * View lookups run once per holder, not on every bind.
     */
    inner class BookmarkViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val layout: RelativeLayout = view.findViewById(R.id.bookmarkLayout)
        val timeView: TextView = view.findViewById(R.id.bookmarkTime)
        val nameView: TextView = view.findViewById(R.id.bookmarkName)
        val deleteButton: ImageView = view.findViewById(R.id.bookmarkDelete)
        val editButton: ImageView = view.findViewById(R.id.editIcon)
    }
}
