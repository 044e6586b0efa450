/*
 * Shows an audiobook's bookmarks in a list dialog, lets the user create and edit them or open a
 * delete confirmation, and hands the result back as a JSON string. Fragment arguments supply the
 * starting bookmarks and a playback time in onViewCreated. Each edit goes into the bookmarks list,
 * which is re-sorted by time and pushed to the adapter through refreshAdapter and updateEmptyView.
 * Item clicks and long clicks build child dialogs; while the fragment is not resumed these wait in
 * pendingDialogs until onResume shows them. Save and back buttons pass the hosting Dialog to
 * saveListener or cancelListener, so closing is left to those callbacks.
 */
package app.bookmarks

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.audiobook.list.BookmarksAdapter
import app.audiobook.model.Audiobook
import app.audiobook.util.AudiobookUtils
import app.listener.AdapterItemListener
import cz.teldario.ltaudiobookplayer.R
import org.json.JSONArray
import org.json.JSONObject

class BookmarksDialog : DialogFragment(), AdapterItemListener, View.OnClickListener {
    private lateinit var recyclerView: RecyclerView
    private lateinit var bookmarksListAdapter: BookmarksAdapter
    private lateinit var emptyBookmarksList: TextView
    private lateinit var audiobook: Audiobook
    /**
     * Set in onResume and cleared in onPause; while false, new child dialogs are queued instead of
     * being shown through parentFragmentManager.
     */
    private var isResumed = false
    /**
     * Playback position in milliseconds given to a newly created bookmark; -1 switches the bottom
     * buttons to the detail set.
     */
    private var currentTime: Long = 0
    /**
     * Receives the hosting Dialog and the bookmarks serialized as a JSON array of objects with
     * "time" and "bookmark"; onClick never passes null here.
     */
    var saveListener: ((dialog: Dialog, bookmarks: String?) -> Unit)? = null
    var cancelListener: ((dialog: Dialog) -> Unit)? = null
    /**
     * Each entry holds a Long under "time" and a String under "bookmark"; after every create or
     * edit the field is replaced by a newly sorted list.
     */
    @JvmField var bookmarks = mutableListOf<Map<String, Any>>()
    // Dialogs requested while the fragment was not resumed
    private val pendingDialogs: MutableList<Any> = mutableListOf()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bookmarks_list_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        recyclerView = view.findViewById(R.id.itemsList)
        emptyBookmarksList = view.findViewById(R.id.emptyBookmarksList)
        bookmarksListAdapter = BookmarksAdapter(requireContext())

        view.findViewById<RelativeLayout>(R.id.leftBtn).setOnClickListener(this)
        view.findViewById<RelativeLayout>(R.id.middleBtn).setOnClickListener(this)
        view.findViewById<RelativeLayout>(R.id.rightBtn).setOnClickListener(this)
        view.findViewById<RelativeLayout>(R.id.backBtn).setOnClickListener(this)
        view.findViewById<RelativeLayout>(R.id.saveBtn).setOnClickListener(this)

        bookmarksListAdapter.listener = this

        recyclerView.adapter = bookmarksListAdapter
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)

        // Without arguments none of this runs, so the list stays empty and both button rows keep
        // their layout visibility.
        arguments?.apply {
            if(containsKey("KEY_AUDIOBOOK")) {
                audiobook = getSerializable("KEY_AUDIOBOOK") as Audiobook
                bookmarks = AudiobookUtils.parseBookmarks(audiobook.bookmarks)
            }

            // Read after the audiobook, so a bookmarks string overrides the list parsed from the
            // audiobook when both are given.
            if(containsKey("KEY_BOOKMARKS")) {
                bookmarks = AudiobookUtils.parseBookmarks(getString("KEY_BOOKMARKS") as String)
            }

            // getLong returns 0 when the key is absent, so a missing time means position zero, not
            // the detail mode.
            currentTime = getLong("KET_TIME")

            view.findViewById<LinearLayout>(R.id.bottomButtons).visibility = View.VISIBLE
            view.findViewById<View>(R.id.lineBottomButtons).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.bottomButtonsDetail).visibility = View.GONE
            view.findViewById<View>(R.id.lineBottomButtonsDetail).visibility = View.GONE
            // A time of -1 means no playback position: show the detail buttons instead
            if (currentTime == -1L) {
                view.findViewById<LinearLayout>(R.id.bottomButtons).visibility = View.GONE
                view.findViewById<View>(R.id.lineBottomButtons).visibility = View.GONE
                view.findViewById<LinearLayout>(R.id.bottomButtonsDetail).visibility = View.VISIBLE
                view.findViewById<View>(R.id.lineBottomButtonsDetail).visibility = View.VISIBLE
            }

            refreshAdapter()
            updateEmptyView()
        }
    }

    /**
     * Passes the current bookmarks list to the adapter and redraws every row; call it after
     * bookmarks is reassigned or changed.
     */
    fun refreshAdapter() {
        bookmarksListAdapter.items = bookmarks
        bookmarksListAdapter.notifyDataSetChanged()
    }

    /**
     * Decides from the adapter's item count, so it must run after refreshAdapter to reflect the
     * latest list.
     */
    fun updateEmptyView() {
        emptyBookmarksList.visibility = View.GONE

        if(bookmarksListAdapter.itemCount <= 0) {
            emptyBookmarksList.visibility = View.VISIBLE
        }
    }

    override fun onItemValueChanged(view: View, item: Any, position: Int) {
        TODO("Not yet implemented")
    }

    /**
     * Builds a delete confirmation titled with the tapped bookmark's text; RemoveBookmarkAction
     * gets this fragment and the position, so that index must still match bookmarks when the user
     * confirms.
     */
    override fun onItemClick(view: View, position: Int) {
        val title = bookmarks[position]["bookmark"] as String
        val message = getString(R.string.delete_text)
        val positiveTextButton = getString(R.string.delete_button)
        val negativeTextButton = getString(R.string.cancel_button)

        val arg = Bundle()
        arg.putString("KEY_TITLE", title)
        arg.putString("KEY_MESSAGE", message)
        arg.putString("KEY_POSITIVE_TEXT", positiveTextButton)
        arg.putString("KEY_NEGATIVE_TEXT", negativeTextButton)

        val dialog = AlertDialogFragment()
        dialog.arguments = arg
        dialog.setNegativeListener(CancelDialogAction.INSTANCE)
        dialog.setPositiveListener(RemoveBookmarkAction(this, position))

        // A queued dialog is shown later by onResume under the same tag.
        if(isResumed) {
            dialog.show(parentFragmentManager, "CustomAlertDialog")
        } else {
            pendingDialogs.add(dialog)
        }
    }

    override fun onItemMenuClick(view: View, position: Int) {
        TODO("Not yet implemented")
    }

    override fun onItemLongClick(view: View, position: Int) {
        showBookmarkDialog(position)
    }

    /**
     * A position of -1 creates a bookmark at currentTime; a valid index edits that entry and keeps
     * its original time.
     */
    private fun showBookmarkDialog(position: Int) {
        val time = if(position >= 0) {
            bookmarks[position]["time"] as Long
        } else {
            currentTime
        }
        // Splits milliseconds into hours, minutes and seconds with Long arithmetic; for example
        // 3723500 gives 1 hour, 123500 / 60000 = 2 minutes and 3500 / 1000 = 3 seconds, so
        // "01:02:03". Hours are not wrapped at 24.
        val timeString: String = String.format(
            "%02d:%02d:%02d",
            time / (1000 * 60 * 60),
            (time % (1000 * 60 * 60) / (1000 * 60)),
            (time % (1000 * 60) / 1000)
        )

        val title = if(position >= 0) {
            getString(R.string.bookmark_edit)
        } else {
            getString(R.string.new_bookmark_create)
        }
        val value = if(position >= 0) {
            bookmarks[position]["bookmark"] as String
        } else {
            ""
        }
        val positiveTextButton = if(position >= 0) {
            getString(R.string.edit_button)
        } else {
            getString(R.string.create_button)
        }
        val negativeTextButton = getString(R.string.cancel_button)

        val arg = Bundle()
        arg.putString("KEY_TITLE", title)
        arg.putString("KEY_SUBTITLE", timeString)
        arg.putString("KEY_EDIT_TEXT_VALUE", value)
        arg.putString("KEY_POSITIVE_TEXT", positiveTextButton)
        arg.putString("KEY_NEGATIVE_TEXT", negativeTextButton)
        arg.putBoolean("KEY_MULTILINE", true)

        val dialog = EditTextDialogFragment()
        dialog.arguments = arg
        dialog.setCancelListener { editDialog: Dialog ->
            editDialog.cancel()
        }
        dialog.setNegativeListener { editDialog: Dialog ->
            editDialog.cancel()
        }
        // Stores a fresh map rather than changing the old one, then re-sorts by time, so a created
        // or edited bookmark can end up at a different index.
        dialog.setPositiveListener { editDialog: Dialog, bookmark: String ->
            val newBookmark = mutableMapOf<String, Any>()
            newBookmark["time"] = time
            newBookmark["bookmark"] = bookmark

            if(position >= 0) {
                bookmarks[position] = newBookmark
            } else {
                bookmarks.add(newBookmark)
            }

            // sortedWith returns a new list, which is why refreshAdapter has to follow and hand it
            // to the adapter.
            bookmarks = bookmarks.sortedWith(BookmarkTimeComparator()).toMutableList()
            refreshAdapter()
            updateEmptyView()

            editDialog.cancel()
        }
        if(isResumed) {
            dialog.show(parentFragmentManager, "EditTextAlertDialog")
        } else {
            pendingDialogs.add(dialog)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Drops queued dialogs so none is shown for a destroyed fragment.
        pendingDialogs.clear()
    }

    override fun onPause() {
        super.onPause()

        isResumed = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        // The right and save buttons both serialize; nothing happens unless the fragment has a
        // Dialog and saveListener is set.
        if(v?.id == R.id.rightBtn || v?.id == R.id.saveBtn) {
            dialog?.let { dialog ->
                saveListener?.let { listener ->
                    var bookmarksJson = JSONArray()
                    // Entries are written in the list's current order, each as an object with its
                    // "time" and "bookmark" values.
                    bookmarks.forEach {
                        var bookmarkItem = JSONObject()
                        bookmarkItem.put("time", it["time"])
                        bookmarkItem.put("bookmark", it["bookmark"])
                        bookmarksJson.put(bookmarkItem)
                    }
                    listener(dialog, bookmarksJson.toString())
                }
            }
        } else if(v?.id == R.id.middleBtn) {
            // -1 tells showBookmarkDialog to create a new bookmark at currentTime.
            showBookmarkDialog(-1)
        } else if(v?.id == R.id.leftBtn || v?.id == R.id.backBtn) {
            dialog?.let { dialog ->
                cancelListener?.let { it(dialog) }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // The adapter is re-synced only when it currently shows nothing.
        if(bookmarksListAdapter.itemCount <= 0) {
            refreshAdapter()
        }
        // Set before the queue is drained, so dialogs requested from now on are shown directly.
        isResumed = true

        // Each queued dialog is shown with the tag it would have had if shown at once; the queue
        // is then emptied so none appears twice.
        pendingDialogs.forEach {
            if(it is EditTextDialogFragment) {
                it.show(parentFragmentManager, "EditTextAlertDialog")
            }
            if(it is AlertDialogFragment) {
                it.show(parentFragmentManager, "CustomAlertDialog")
            }
        }
        pendingDialogs.clear()
    }

    override fun onStart() {
        super.onStart()
        // Clears the default window background so only the inflated layout is drawn.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
